/*
 * Holds a calendar day as separate year, month (1-12) and day fields. It also carries a Calendar
 * set by the no-argument constructor and a column number that CalendarCard writes on a tap.
 * toString gives the same unpadded year-month-day form that CalendarCard parses.
 */
package com.talverio.frontiermedic.calendar;

import java.io.Serializable;
import java.util.Calendar;

public class CustomDate implements Serializable{
    public int year;
    public int month;//1-12
    public int day;
    public Calendar calendar;
    public int column;

    public CustomDate() {
        this.year = CalendarUtil.getYear();
        this.month = CalendarUtil.getMonth();
        this.day = CalendarUtil.getDay();
        calendar = CalendarUtil.getCalendar();
    }

    /**
     * Corrects a month one step out of range: 13 becomes January of the next year and 0 becomes
     * December of the prior year. Larger offsets are not corrected, and day is stored as given.
     */
    public CustomDate(int year, int month, int day) {
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(final int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(final int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(final int day) {
        this.day = day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
