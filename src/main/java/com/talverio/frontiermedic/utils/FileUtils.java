/*
 * Errors are printed and not rethrown, so each call returns normally whether or not the file work
 * succeeded. Try-with-resources closes every stream even when writing stops early.
 */
package com.talverio.frontiermedic.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Saves, copies and deletes picture files. */
public class FileUtils {
	public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
		// mkdirs first creates any missing parent folders. The file is always JPEG at quality 90,
		// whatever extension fileName has.
		new File(dir).mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copyFile(String path, String targetPath) {
		try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(targetPath)) {
			byte[] buffer = new byte[8192];
			int n;
			// Copies 8 KB at a time; read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteFile(String dir, String fileName) {
		new File(dir, fileName).delete();
	}
}
