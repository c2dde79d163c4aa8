/*
 * Makes the EditText background transparent and draws a light gray line, 2 pixels wide, along the
 * bottom edge after the normal text drawing.
 */
package com.talverio.frontiermedic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/** An EditText underlined by a thin gray line. */
public class GrayLineEditText extends EditText {
	private final Paint linePaint = new Paint();

	public GrayLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn at height - 1 so the line stays inside the view's bounds, and after super so it
		// lies over the text.
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, linePaint);
	}
}
