/*
 * Wraps Toast.makeText so a message is shown in one call, and the two-argument form defaults the
 * length to Toast.LENGTH_SHORT.
 */
package com.talverio.frontiermedic.views;

import android.content.Context;
import android.widget.Toast;

/** Shows a short message as a Toast. */
public class ToastUtils {
	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}
}
