/*
 * One callback, given the CustomDate of the newly selected day.
 */
package com.talverio.frontiermedic.calendar;

/** Told which day a CalendarCard has selected. */
public interface OnDateChangeListener {
	void onDateChanged(CustomDate date);
}
