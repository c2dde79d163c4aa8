/*
 * An EditText subclass that only passes the layout's attributes on and adds no behaviour.
 */
package com.talverio.frontiermedic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The chat's input box. */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
