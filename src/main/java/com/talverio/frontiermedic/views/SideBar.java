/*
 * Draws its letters in equal bands down its height and maps a touch's y to the band under it. The
 * letters stay empty until initLetters fills A to Z and #. The listener hears each newly touched
 * letter once, and the text view shows it while the finger is down. Lifting clears both the
 * highlight and the text view.
 */
package com.talverio.frontiermedic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** The A-Z letter column beside a contact list: touching a letter tells the listener and shows it in the text view. */
public class SideBar extends View {
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private String[] letters = new String[0];
	private int chosen = -1;
	private final Paint paint = new Paint();
	private TextView textView;
	private OnTouchingLetterChangedListener listener;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void initLetters() {
		letters = new String[27];
		for (int i = 0; i < 26; i++) {
			letters[i] = String.valueOf((char) ('A' + i));
		}
		letters[26] = "#";
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		// Integer division: 540 px for 27 letters gives 20 px bands, and any remainder is left
		// blank at the bottom.
		int singleHeight = getHeight() / letters.length;
		paint.setAntiAlias(true);
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == chosen ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			// Each letter's baseline is the bottom of its band, centred across the width by its
			// measured width.
			float x = getWidth() / 2 - paint.measureText(letters[i]) / 2;
			canvas.drawText(letters[i], x, singleHeight * (i + 1), paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (letters.length == 0) {
			return super.dispatchTouchEvent(event);
		}
		// Example: y 100 in a 540 px view gives 100 / 540 * 27 = 5, that is F. A finger dragged
		// below the view gives an index past the end, which is ignored.
		int index = (int) (event.getY() / getHeight() * letters.length);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			chosen = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else if (index != chosen && index >= 0 && index < letters.length) {
			chosen = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(letters[index]);
			}
			if (textView != null) {
				textView.setText(letters[index]);
				textView.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
