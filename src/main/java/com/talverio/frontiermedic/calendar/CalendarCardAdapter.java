/*
 * Lets a ViewPager page through many positions while only a small fixed array of views exists.
 * Each position borrows an array view, moving it out of its old parent first.
 */
package com.talverio.frontiermedic.calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** Pages of the calendar; the few card views are reused, page n showing card n % length. */
public class CalendarCardAdapter extends PagerAdapter {
	private View[] views;

	public CalendarCardAdapter(View[] views) {
		this.views = views;
	}

	public View[] getViews() {
		return views;
	}

	@Override
	public int getCount() {
		// The page count is fixed at 1000 whatever the number of views; with three views, page 4
		// shows views[1].
		return 1000;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views[position % views.length];
		// A reused view may still be attached from an earlier page, and adding a view that has a
		// parent throws, so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	/**
	 * Left empty: views are not removed here and stay attached until instantiateItem moves them.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
