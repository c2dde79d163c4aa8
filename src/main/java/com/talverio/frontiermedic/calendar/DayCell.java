/*
 * Draws one day of a CalendarCard: the number is centred in the cell at its column and row. The
 * text colour and any backing circle follow the state, and a small dot is added when marked.
 * Paints and sizes are read from the card.
 */
package com.talverio.frontiermedic.calendar;

import android.graphics.Canvas;
import android.graphics.Color;

/** One day of a CalendarCard: today red, the selected day grey, days past the booking window grey text, marked days a red dot. */
class DayCell {
	CustomDate date;
	CalendarCard.State state;
	int mark;
	int column;
	int row;
	private CalendarCard card;

	DayCell(CalendarCard card, CustomDate date, CalendarCard.State state, int column, int row) {
		// mark defaults to 0, meaning no dot.
		this(card, date, state, 0, column, row);
	}

	DayCell(CalendarCard card, CustomDate date, CalendarCard.State state, int mark, int column, int row) {
		this.card = card;
		this.date = date;
		this.state = state;
		this.mark = mark;
		this.column = column;
		this.row = row;
	}

	void drawSelf(Canvas canvas) {
		// Cell centre: with cellWidth 100 and column 2, x is 100 * 2.5 = 250.
		float centerX = (float) (card.cellWidth * (column + 0.5));
		float centerY = (float) (card.cellHeight * (row + 0.5));
		// The text paint is shared by every cell, so it is reset first; without this a cell would
		// keep the colour of the cell drawn before it.
		card.textPaint.setColor(Color.BLACK);
		switch (state) {
		case TODAY:
			card.textPaint.setColor(Color.WHITE);
			canvas.drawCircle(centerX, centerY, card.cellSize / 3, card.redPaint);
			break;
		case PAST_DAY:
			card.textPaint.setColor(Color.WHITE);
			canvas.drawCircle(centerX, centerY, card.cellSize / 3, card.grayPaint);
			break;
		case NEXT_MONTH_DAY:
		case UNREACH_DAY:
			card.textPaint.setColor(Color.LTGRAY);
			break;
		default:
			break;
		}
		String content = String.valueOf(date.day);
		canvas.drawText(content, centerX - card.textPaint.measureText(content) / 2,
				centerY + card.textPaint.getTextSize() / 3, card.textPaint);
		// Only a mark of exactly 1 draws the dot, placed a third of the cell size below the
		// centre.
		if (mark == 1) {
			canvas.drawCircle(centerX, centerY + card.cellSize / 3, card.cellSize / 16, card.redPaint);
		}
	}
}
