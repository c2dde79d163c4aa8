/*
 * Wraps the text in a plain Spannable with no spans added, so callers still receive a Spannable.
 */
package com.talverio.frontiermedic.module.im;

import android.content.Context;
import android.text.Spannable;

/** Chat text as shown in the list; the app has no smiley pictures, so the text is shown as it is. */
public class SmileUtils {

	public static Spannable getSmiledText(Context context, CharSequence text) {
		return Spannable.Factory.getInstance().newSpannable(text);
	}
}
