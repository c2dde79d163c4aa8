// Stand-in for JPush's Android SDK (a push service, not served here): it keeps the calls the app
// makes and pushes nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean stopped;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null) {
			// Answers at once with code 0 on the caller's thread, while JPush answers later,
			// asynchronously.
			callback.gotResult(0, alias, null);
		}
	}

	public static void setAliasAndTags(Context context, String alias, java.util.Set<String> tags, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}
}
