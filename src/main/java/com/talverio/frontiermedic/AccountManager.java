package com.talverio.frontiermedic;

import android.content.Context;

/** The signed-in doctor's account as the screens read it: the user from UserData and the states of the account. */
public class AccountManager {
	private static AccountManager instance;
	private final Context context;
	private int userType;
	private int authStatus;
	private int workState;
	private int payPasswordState;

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
		return userType;
	}

	public int getAuthStatus() {
		return authStatus;
	}

	public int getWorkState() {
		return workState;
	}

	public int getPayPasswordState() {
		return payPasswordState;
	}
}
