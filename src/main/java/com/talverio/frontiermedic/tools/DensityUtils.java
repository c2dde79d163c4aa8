/*
 * Rounds dp times the screen density to whole pixels: adding 0.5 before truncation rounds half up,
 * so 5 dp at density 1.5 gives 8 px.
 */
package com.talverio.frontiermedic.tools;

import android.content.Context;

/** Converts density-independent pixels to pixels. */
public class DensityUtils {
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
