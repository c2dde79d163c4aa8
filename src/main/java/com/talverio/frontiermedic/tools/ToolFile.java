/*
 * Gives the cache directory path, choosing the external cache when external storage reports
 * mounted and the internal cache otherwise.
 */
package com.talverio.frontiermedic.tools;

import android.content.Context;
import android.os.Environment;

/** File helpers. */
public class ToolFile {

	/** The app's cache directory, on external storage when that is mounted. */
	public static String getDiskCacheDir(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return context.getExternalCacheDir().getPath();
		}
		return context.getCacheDir().getPath();
	}
}
