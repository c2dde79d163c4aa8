/*
 * Stores the signed-in account's phone, token, id and avatar in one private preferences file. Each
 * save writes with apply, so it returns at once and the disk write finishes in the background,
 * while reads already see the new value.
 */
package com.talverio.frontiermedic.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.talverio.frontiermedic.Constance;

/** The signed-in account kept on disk under Constance.SP_NAME. */
public class MySharedPreferences {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Constance.SP_NAME, Context.MODE_PRIVATE);
	}

	public static void saveUserPhone(Context context, String phone) {
		prefs(context).edit().putString(Constance.SP_PHONE, phone).apply();
	}

	public static String getUserPhone(Context context) {
		// Returns null until a phone is saved; the token and avatar getters behave the same way.
		return prefs(context).getString(Constance.SP_PHONE, null);
	}

	public static void saveUserToken(Context context, String token) {
		prefs(context).edit().putString(Constance.SP_TOKEN, token).apply();
	}

	public static String getUserToken(Context context) {
		return prefs(context).getString(Constance.SP_TOKEN, null);
	}

	public static void saveUserId(Context context, int userid) {
		prefs(context).edit().putInt(Constance.SP_USERID, userid).apply();
	}

	public static int getUserId(Context context) {
		// 0 means no user id was saved.
		return prefs(context).getInt(Constance.SP_USERID, 0);
	}

	public static void saveUserAvatar(Context context, String avatar) {
		prefs(context).edit().putString(Constance.SP_AVATAR, avatar).apply();
	}

	public static String getUserAvatar(Context context) {
		return prefs(context).getString(Constance.SP_AVATAR, null);
	}

	/** The review state last fetched for the user, kept per user id; 0 when none was fetched. */
	public static void saveAuthStatus(Context context, int userid, int authStatus) {
		// The key includes the user id, so user 42 uses authstatus_42, and each account on the
		// device keeps its own status.
		prefs(context).edit().putInt("authstatus_" + userid, authStatus).apply();
	}

	public static int getAuthStatus(Context context, int userid) {
		return prefs(context).getInt("authstatus_" + userid, 0);
	}
}
