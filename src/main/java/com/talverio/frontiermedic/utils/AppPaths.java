/*
 * Fixed folders under external storage. The static block creates them the first time the class is
 * loaded, and mkdirs simply returns false for folders that already exist.
 */
package com.talverio.frontiermedic.utils;

import android.os.Environment;

import java.io.File;

/** Folders for the pictures the app takes, picks and crops. */
public class AppPaths {
	private static final String ROOT = Environment.getExternalStorageDirectory() + "/frontiermedic";
	public static final String IMAGE_DIR = ROOT + "/image";
	public static final String PHOTO_DIR = ROOT + "/photo";
	public static final String CAPTURE_DIR = ROOT + "/capture";

	static {
		new File(IMAGE_DIR).mkdirs();
		new File(PHOTO_DIR).mkdirs();
		new File(CAPTURE_DIR).mkdirs();
	}
}
