/*
 * Forwards each newly selected calendar page to APPointFragment: first to update the slide
 * direction, then to apply the slide.
 */
package com.talverio.frontiermedic.module.appointment;

import android.support.v4.view.ViewPager;

/** Turns a page change of the calendar into a month step of the card shown. */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private APPointFragment fragment;

	PageChangeListener(APPointFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageSelected(int position) {
		// The order is kept: the direction is updated first, then the slide is applied for the
		// same position.
		fragment.updateSlideDirection(position);
		fragment.applyPageSlide(position);
	}
}
