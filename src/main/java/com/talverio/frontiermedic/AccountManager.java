/*
 * Gives screens one place to read the signed-in doctor. Name, token, id and avatar come straight
 * from the in-memory UserData singleton. The review status is kept in MySharedPreferences under
 * the current user id, and the pay-password flag is read from the local userinfos provider. Every
 * per-user lookup goes through getUserId, so UserData must already hold the signed-in id when
 * these are read.
 */
package com.talverio.frontiermedic;

import android.content.Context;
import android.database.Cursor;

import com.talverio.frontiermedic.tools.MySharedPreferences;
import com.talverio.frontiermedic.utils.AppointmentDatabase;

/** The signed-in doctor's account as the screens read it: the user from UserData and the states of the account. */
public class AccountManager {
	private static AccountManager instance;
	/**
	 * Holds the application context rather than the caller's, because the singleton outlives any
	 * one screen.
	 */
	private final Context context;

	private AccountManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AccountManager getInstance(Context context) {
		if (instance == null) {
			instance = new AccountManager(context);
		}
		return instance;
	}

	public int getUserId() {
		return UserData.getInstance().getUserid();
	}

	public String getToken() {
		return UserData.getInstance().getToken();
	}

	public String getUserName() {
		return UserData.getInstance().getName();
	}

	public String getAvatar() {
		return UserData.getInstance().getAvatar();
	}

	public int getUserType() {
		// Answers with the stored review status, the same value getAuthStatus returns.
		return getAuthStatus();
	}

	public int getAuthStatus() {
		return MySharedPreferences.getAuthStatus(context, getUserId());
	}

	public int getWorkState() {
		return getAuthStatus();
	}

	/** The review state of the account's material (2 in review, 3 refused, 4 approved), kept for the signed-in user. */
	public void setAuthStatus(int authStatus) {
		MySharedPreferences.saveAuthStatus(context, getUserId(), authStatus);
	}

	/** 1 once the pay password is set: the cash_pwd of the user's local row (userinfos). */
	public int getPayPasswordState() {
		Cursor cursor = context.getContentResolver().query(AppointmentDatabase.USERINFO_CONTENT_URI, new String[] { "cash_pwd" },
				"userid = ?", new String[] { String.valueOf(getUserId()) }, null);
		try {
			// A null cursor or a missing row gives 0, meaning not set, and the finally block
			// closes the cursor on either path.
			return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
