/*
 * Handles swipe-to-open rows itself. onTouchEvent records where a touch began and, on release,
 * treats a mostly horizontal move beyond the touch slop as a swipe; a left swipe then slides that
 * row's front view aside. Only one row stays open, held in openedFront, and any swipe, tap or
 * back-view tap closes it first.
 */
package com.talverio.frontiermedic.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows open to the left when swiped, showing the action behind them. A row's view
 * R.id.swipe_front slides left until offsetLeft pixels of it stay in place of the row's width.
 */
public class SwipeListView extends ListView {
	private float offsetLeft;
	private SwipeListViewListener listener;
	private int touchSlop;
	private float downX;
	private float downY;
	private View openedFront;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap while a row is open only closes that row and is not passed on as a front
				// click.
				if (closeOpenedItems()) {
					return;
				}
				if (listener != null) {
					listener.onClickFrontView(position);
				}
			}
		});
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	/** For the adapter's back view: hands a tap on it to the listener. */
	public void onClickBackView(int position) {
		closeOpenedItems();
		if (listener != null) {
			listener.onClickBackView(position);
		}
	}

	public boolean closeOpenedItems() {
		if (openedFront == null) {
			return false;
		}
		openedFront.setTranslationX(0);
		openedFront = null;
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// With a slop of 24, dx -120 and dy 30 is a swipe, dx -20 is a tap, and dx -60 with dy
			// 80 is a scroll.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
				// The row chosen is the one under the starting point, not the one where the finger
				// lifted.
				int position = pointToPosition((int) downX, (int) downY);
				// Any open row is closed first, so a right swipe just closes it, and a left swipe
				// on another row moves the opening there.
				closeOpenedItems();
				if (dx < 0 && position != INVALID_POSITION) {
					View row = getChildAt(position - getFirstVisiblePosition());
					View front = row.findViewById(com.talverio.frontiermedic.R.id.swipe_front);
					if (front != null) {
						// The front moves left by the width minus offsetLeft; for example, a width
						// of 1080 and an offsetLeft of 200 give -880, leaving 200 pixels of it
						// showing.
						front.setTranslationX(-(getWidth() - offsetLeft));
						openedFront = front;
					}
				}
				// Turning the release into a cancel keeps ListView from also reporting it as an
				// item click.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
