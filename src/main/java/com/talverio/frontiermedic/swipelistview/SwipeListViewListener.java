/*
 * Both callbacks default to doing nothing, so an implementer overrides only the taps it cares
 * about.
 */
package com.talverio.frontiermedic.swipelistview;

/** Told of a tap on a row (front view) or on the action behind a row swiped open (back view). */
public interface SwipeListViewListener {
	default void onClickFrontView(int position) {
	}

	default void onClickBackView(int position) {
	}
}
