/*
 * Holds up to seven DayCells for one row of a card and draws them in column order.
 */
package com.talverio.frontiermedic.calendar;

import android.graphics.Canvas;

/** One row of seven day cells of a CalendarCard. */
class WeekRow {
	DayCell[] cells = new DayCell[7];
	int row;
	private CalendarCard card;

	WeekRow(CalendarCard card, int row) {
		this.card = card;
		this.row = row;
	}

	void drawCells(Canvas canvas) {
		for (int i = 0; i < cells.length; i++) {
			// Slots left unset stay null and are skipped.
			if (cells[i] != null) {
				cells[i].drawSelf(canvas);
			}
		}
	}
}
