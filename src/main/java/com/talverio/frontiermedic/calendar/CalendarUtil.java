/*
 * Static helpers over java.util.Calendar. The date getters read a fresh instance on each call. The
 * month helpers set a cleared calendar to the month's first day and read from it.
 */
package com.talverio.frontiermedic.calendar;

import java.util.Calendar;

/** Today's date and the month facts the calendar cards are built from. */
public class CalendarUtil {
	public static Calendar getCalendar() {
		return Calendar.getInstance();
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1-12 */
	public static int getMonth() {
		// Calendar.MONTH counts from 0, hence the +1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static int getCurrentYear() {
		return getYear();
	}

	public static int getCurrentMonth() {
		return getMonth();
	}

	/** Days of the month; month 0 is December and month 13 January of the neighbouring year. */
	public static int getMonthDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time and fields, so only the date set next counts.
		calendar.clear();
		// set takes a 0-based month, hence month - 1. For year 2024 and month 2 this is February,
		// and the result is 29.
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Column (Sunday 0) of the month's first day. */
	public static int getFirstDayOffset(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so subtracting 1 gives the column; a month
		// starting on a Wednesday gives 3.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
