// Stands in for the zxing scanner's ViewfinderView (com.mining.app.zxing, not served): darkens the preview around the square the code is aimed into.
package com.mining.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {
	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Frames two thirds of the shorter side rather than zxing's CameraManager framing
		// rectangle, and draws no laser line.
		int width = getWidth(), height = getHeight(), side = Math.min(width, height) * 2 / 3;
		int left = (width - side) / 2, top = (height - side) / 2;
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, top + side, paint);
		canvas.drawRect(left + side, top, width, top + side, paint);
		canvas.drawRect(0, top + side, width, height, paint);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, top, left + side, top + side, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
