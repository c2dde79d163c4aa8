/*
 * Turns picked-picture URIs into file paths and decodes pictures in two passes. A bounds-only pass
 * reads the size, sampleSize picks a power-of-two shrink, and then the real decode runs.
 * compressBitmap additionally scales to the exact target width, and upload bytes are JPEG at
 * quality 80.
 */
package com.talverio.frontiermedic.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** Picture helpers: paths of picked pictures, scaled decoding and JPEG bytes for upload. */
public class ToolPicture {

	public static String uriToFilepath(Context context, Uri uri) {
		// file: URIs already carry the path. Other URIs are looked up in the content resolver's
		// DATA column; a null cursor falls back to the URI's own path, and an empty cursor gives
		// null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Decodes the file at path scaled down to the given width (never up). */
	public static Bitmap compressBitmap(String path, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Height 0 means only the width limit counts in sampleSize.
		options.inSampleSize = sampleSize(options, width, 0);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Example: a 1600 x 1200 file with width 500 decodes at sample 2 to 800 x 600, then scales
		// to 500 x 600*500/800 = 375.
		if (bitmap == null || bitmap.getWidth() <= width) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
	}

	/** Decodes a picture no larger than about width x height. */
	public static Bitmap safeDecodeStream(Context context, Uri uri, int width, int height) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The stream is opened afresh for each pass, because the bounds pass has already consumed
		// the first one.
		decode(context, uri, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return decode(context, uri, options);
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int size = 1;
		// Doubles only while one more halving still leaves both sides at or above the target, so
		// the decoded picture never drops below it. For example, 4000 x 3000 for 1000 x 1000 gives
		// 2, that is 2000 x 1500.
		while (options.outWidth / (size * 2) >= width && options.outHeight / (size * 2) >= height) {
			size *= 2;
		}
		return size;
	}

	public static byte[] toBtyeArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	public static long getFileSizes(File file) {
		return file.exists() ? file.length() : 0;
	}
}
