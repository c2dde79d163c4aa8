/*
 * Small static helpers: a blank-string test that also treats whitespace-only text as empty, a
 * check for a connected active network, and a short toast.
 */
package com.talverio.frontiermedic.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

public class ToolJPush {
	public static boolean isEmpty(String s) {
		// TextUtils.isEmpty handles null and length zero first, so trim never runs on null; "   "
		// gives true.
		return TextUtils.isEmpty(s) || s.trim().length() == 0;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no active network, hence the null test.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(String toast, Context context) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}
}
