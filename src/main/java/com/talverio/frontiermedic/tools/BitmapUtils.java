/*
 * Thin front over ToolPicture in which every method passes straight through. loadBitmap and
 * loadScaledBitmap make the same call with the same arguments, so they give the same result.
 */
package com.talverio.frontiermedic.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/** Picture files: their paths, sizes and scaled-down bitmaps. */
public class BitmapUtils {
	public static String getPathFromUri(Context context, Uri uri) {
		return ToolPicture.uriToFilepath(context, uri);
	}

	/** The picture at path scaled down to at most width pixels wide; null when it can't be read. */
	public static Bitmap loadBitmap(String path, int width) {
		return ToolPicture.compressBitmap(path, width);
	}

	public static Bitmap loadScaledBitmap(String path, int width) {
		return ToolPicture.compressBitmap(path, width);
	}

	public static long getFileSize(File file) {
		return ToolPicture.getFileSizes(file);
	}
}
