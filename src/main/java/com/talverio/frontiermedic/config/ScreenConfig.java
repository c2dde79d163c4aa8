/*
 * Holds the screen width in pixels, read once from the system resources when the class loads, so
 * later rotations or size changes are not seen.
 */
package com.talverio.frontiermedic.config;

import android.content.res.Resources;

/** The screen's size in pixels. */
public class ScreenConfig {
	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
