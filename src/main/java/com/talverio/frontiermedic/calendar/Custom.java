/*
 * Holds an unchangeable year, month and day. Nothing checks that the three values form a real
 * date.
 */
package com.talverio.frontiermedic.calendar;

/** A marked day of the calendar: a day that has appointments. */
public class Custom {
	private int year;
	private int month;
	private int day;

	public Custom(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
