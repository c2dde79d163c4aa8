/*
 * Picks the files directory: the external one when storage is mounted and getExternalFilesDir is
 * not null, otherwise the internal one.
 */
package com.talverio.frontiermedic.tools;

import android.content.Context;
import android.os.Environment;

/** Where the app keeps its files: the external files directory when mounted, else the internal one. */
public class StorageUtil {
	public static String getStoragePath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context.getExternalFilesDir(null) != null) {
			return context.getExternalFilesDir(null).getAbsolutePath();
		}
		return context.getFilesDir().getAbsolutePath();
	}
}
