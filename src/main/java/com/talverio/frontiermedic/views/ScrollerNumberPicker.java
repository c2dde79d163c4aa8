/*
 * Holds a list of strings and a selected index. onDraw paints only the selected row and one row on
 * either side. Touch handling turns drag distance into whole rows counted from the index held at
 * touch down. selecting fires on each change during the drag, and endSelect fires once on lift
 * when the list isn't empty.
 */
package com.talverio.frontiermedic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: the selected one in the middle, its neighbours above and below in grey. Dragging up
 * or down by one row height moves the selection one step; lifting the finger reports it.
 */
public class ScrollerNumberPicker extends View {
	private List<String> data = new ArrayList<String>();
	private int selected;
	private OnSelectListener onSelectListener;
	private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float rowHeight;
	private float downY;
	private int downSelected;

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Row height is 40dp in pixels; the selected text is half a row high, the others two
		// fifths.
		rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		selectedPaint.setColor(Color.BLACK);
		selectedPaint.setTextSize(rowHeight / 2);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		otherPaint.setColor(Color.GRAY);
		otherPaint.setTextSize(rowHeight * 2 / 5);
		otherPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * The list is kept as given, and the selection resets to the first item.
	 */
	public void setData(List data) {
		this.data = data;
		selected = 0;
		invalidate();
	}

	public void setDefault(int index) {
		if (index >= 0 && index < data.size()) {
			selected = index;
			invalidate();
		}
	}

	public int getSelected() {
		return selected;
	}

	public String getSelectedText() {
		return data.size() == 0 ? "" : data.get(selected);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is whatever the parent offers; height asks for three rows, limited by the parent's
		// spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize((int) (rowHeight * 3), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f;
		// rowHeight / 6 moves the baseline down so the text looks vertically centred in its row.
		float middle = getHeight() / 2f + rowHeight / 6;
		for (int i = -1; i <= 1; i++) {
			int index = selected + i;
			if (index >= 0 && index < data.size()) {
				canvas.drawText(data.get(index), x, middle + i * rowHeight, i == 0 ? selectedPaint : otherPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downSelected = selected;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Example: with rowHeight 120 px, selection 5 at down and the finger 250 px higher,
			// 250 / 120 rounds to 2, giving 7. Dragging down lowers the index instead.
			int index = downSelected + Math.round((downY - event.getY()) / rowHeight);
			// Clamped to the list; an empty list gives 0, and getSelectedText then returns "".
			index = Math.max(0, Math.min(data.size() - 1, index));
			if (index != selected) {
				selected = index;
				invalidate();
				if (onSelectListener != null) {
					onSelectListener.selecting(selected, getSelectedText());
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP && onSelectListener != null && data.size() > 0) {
				onSelectListener.endSelect(selected, getSelectedText());
			}
			break;
		}
		// Always consumes the event, so MOVE and UP keep arriving after DOWN.
		return true;
	}

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}
}
