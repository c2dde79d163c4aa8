/*
 * Draws a six-by-seven month grid as a custom view and lets a tap select a day no later than three
 * days after today. refreshCells rebuilds all 42 DayCell objects from displayDate (the month
 * shown) and selectedDate, giving each a State and a mark from the marks list; onDraw hands the
 * rows to WeekRow. A tap flows from onTouchEvent to selectCell, which copies the tapped date into
 * both dates and calls refresh. previousMonth and nextMonth shift both dates by a month and
 * refresh. The two dates are static, so every instance shares them, and each new instance resets
 * them to today.
 */
package com.talverio.frontiermedic.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarCard extends View
{
    /**
     * Shared by every instance; changed in place through copyDate or direct field writes, and
     * replaced only by initDates.
     */
    private static CustomDate displayDate;
    private static CustomDate selectedDate;
    Paint textPaint;
    Paint grayPaint;
    Paint redPaint;
    /**
     * Row i holds the grid slots starting at index 7 * i; all six are filled by refreshCells.
     */
    private WeekRow[] weekRows = new WeekRow[6];
    private OnDateChangeListener listener;
    private List marks = new ArrayList();
    int cellSize;
    /**
     * Copy of the last tapped cell, put back into the grid on the next tap unless a rebuild has
     * set it to null.
     */
    private DayCell selectedCell;
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean sizeReady;
    /**
     * Set by an accepted tap so the rebuild gives the chosen cell PAST_DAY; the first matching
     * cell clears it, and month changes clear it too.
     */
    private boolean pastPending;

    /**
     * Unpadded pattern matching the strings built for comparison; parsed values are local
     * midnights, so days compare as millisecond counts.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
    private int viewWidth;
    private int viewHeight;
    int cellWidth;
    int cellHeight;

    enum State
    {
        TODAY, CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY, UNREACH_DAY, PAST_DAY
    }

    /**
     * Only this constructor sets a listener and marks; the XML constructors keep a null listener
     * and an empty list.
     */
    public CalendarCard(Context context, OnDateChangeListener listener, List marks)
    {
        super(context);
        this.listener = listener;
        this.marks = marks;
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Writes the year, month and day of copy into customDate and returns customDate, so the target
     * object stays the same.
     */
    private CustomDate copyDate(CustomDate customDate, CustomDate copy)
    {
        customDate.setYear(copy.getYear());
        customDate.setMonth(copy.getMonth());
        customDate.setDay(copy.getDay());
        return customDate;
    }

    /**
     * x is the column and y the row; the bound check drops taps that round to column 7 or row 6 at
     * the right or bottom edge.
     */
    private void selectCell(int x, int y)
    {
        if (x < 7 && y < 6)
        {
            if (selectedCell != null)
            {
                // Puts back the copy saved by an earlier tap that no rebuild has cleared.
                weekRows[selectedCell.row].cells[selectedCell.column] = selectedCell;
            }
            if (weekRows[y] != null)
            {
                selectedCell = new DayCell(this, weekRows[y].cells[x].date, weekRows[y].cells[x].state, weekRows[y].cells[x].mark, weekRows[y].cells[x].column, weekRows[y].cells[x].row);
                CustomDate date = weekRows[y].cells[x].date;
                // Records the tapped column on the grid cell's own date object.
                date.column = x;
                final int day = CalendarUtil.getDay();
                final int month = CalendarUtil.getCurrentMonth();
                final int year = CalendarUtil.getCurrentYear();
                try
                {
                    String today = year + "-" + month + "-" + day;
                    String selectDay = date.year + "-" + date.month + "-" + date.day;
                    Date dToday = dateFormat.parse(today);
                    Date dSelect = dateFormat.parse(selectDay);
                    long todayMillis = dToday.getTime();
                    long selectMillis = dSelect.getTime();
                    // 3 * 24 * 3600 * 1000 = 259,200,000 ms, which fits in an int. With today on
                    // 10 June the limit is 13 June at midnight, so 13 June is accepted and 14 June
                    // is not.
                    long periodMillis = todayMillis + 3 * 24 * 3600 * 1000;
                    if (selectMillis <= periodMillis)
                    {
                        // Copying into displayDate as well means a tap on a spill-over day from a
                        // neighbouring month switches the grid to that month.
                        copyDate(displayDate, date);
                        copyDate(selectedDate, date);
                        pastPending = true;
                        refresh(false);
                    }
                } catch (ParseException e)
                {
                    // 不同年份
                    if (date.year < year)
                    {
                        copyDate(displayDate, date);
                        copyDate(selectedDate, date);
                        pastPending = true;
                        refresh(false);
                    } else if (date.month < month && date.year <= year || date.month == month && (date.day - day) <= 3)
                    {
                        copyDate(displayDate, date);
                        copyDate(selectedDate, date);
                        pastPending = true;
                        refresh(false);
                    }
                }
            }
        }
    }

    private void init(Context context)
    {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setStyle(Paint.Style.FILL);
        grayPaint.setStyle(Paint.Style.FILL);
        redPaint.setColor(Color.parseColor("#F24949"));
        grayPaint.setColor(Color.GRAY);
        // Movement below this distance between touch down and up counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initDates();
    }

    private void refreshCells(boolean isFiresListener)
    {
        final int day = CalendarUtil.getDay();
        final int month = CalendarUtil.getCurrentMonth();
        final int year = CalendarUtil.getCurrentYear();

        int index;
        int day_value = 0;
        int month_value = 0;
        int year_value = 0;
        // For January this passes month 0 to getMonthDays as it is.
        int preMonthDays = CalendarUtil.getMonthDays(displayDate.year, displayDate.month - 1);
        int curMonthDays = CalendarUtil.getMonthDays(displayDate.year, displayDate.month);
        // Number of grid slots that come before day 1 of the displayed month.
        int preFirstIndex = CalendarUtil.getFirstDayOffset(displayDate.year, displayDate.month);
        int j = 0;
        // The cells are built anew, so a cell kept from the old grid must not be put back.
        selectedCell = null;
        for (int i = 0; i < 6; i++)
        {
            this.weekRows[i] = new WeekRow(this, i);
            for (int k = 0; k < 7; k++)
            {
                int mark = 0;
                // Example: a 31-day month with preFirstIndex 3 after a 30-day month. Indices 0-2
                // show 28, 29 and 30, indices 3-33 show 1-31, and indices 34-41 show 1-8 of the
                // next month.
                index = k + i * 7;
                // j counts the current month's days, so each slot in this range gets the next day
                // number.
                if (index >= preFirstIndex && index < curMonthDays + preFirstIndex)
                {
                    j++;
                    day_value = j;
                    // Only current-month days can get a mark; the first Custom entry matching
                    // year, month and day sets it to 1.
                    for (int a = 0; a < marks.size(); a++)
                    {
                        if (displayDate.getYear() == ((Custom) marks.get(a)).getYear() && displayDate.getMonth() == ((Custom) marks.get(a)).getMonth() && day_value == ((Custom) marks.get(a)).getDay())
                        {
                            mark = 1;
                            break;
                        }
                    }
                    year_value = displayDate.year;
                    month_value = displayDate.month;
                } else if (index < preFirstIndex)
                {
                    day_value = preMonthDays - (preFirstIndex - index - 1);
                    year_value = displayDate.year;
                    // The month can become 0 here, or 13 in the next branch. Lenient
                    // SimpleDateFormat parsing rolls it into the adjacent year, and the CustomDate
                    // constructor normalises it the same way.
                    month_value = displayDate.month - 1;
                } else if (index >= curMonthDays + preFirstIndex)
                {
                    day_value = index - preFirstIndex - curMonthDays + 1;
                    year_value = displayDate.year;
                    month_value = displayDate.month + 1;
                }
                try
                {
                    String today = year + "-" + month + "-" + day;
                    String thisday = year_value + "-" + month_value + "-" + day_value;
                    String selectdDay = selectedDate.year + "-" + selectedDate.month + "-" +
                            selectedDate.day;
                    Date dToday = dateFormat.parse(today);
                    Date dThisDay = dateFormat.parse(thisday);
                    Date dSelect = dateFormat.parse(selectdDay);
                    long todayMillis = dToday.getTime();
                    long selectMillis = dSelect.getTime();
                    long periodMillis = todayMillis + 3 * 24 * 3600 * 1000;
                    long thisDayMillis = dThisDay.getTime();
                    // The order of checks sets priority: the selected date within the limit comes
                    // first, then today, then other days up to the limit, then later days.
                    if (thisDayMillis == selectMillis && thisDayMillis <= periodMillis)
                    {
                        // A cell chosen by a tap gets PAST_DAY; otherwise the selected cell gets
                        // PAST_DAY only when the selected date is in the current year and month.
                        if (pastPending)
                        {
                            this.weekRows[i].cells[k] = new DayCell(this, selectedDate, State.PAST_DAY, mark, k, i);
                            pastPending = false;
                        } else
                        {
                            if (selectedDate.year == year && selectedDate.month == month)
                            {
                                this.weekRows[i].cells[k] = new DayCell(this, selectedDate, State.PAST_DAY, mark, k, i);
                            } else
                            {
                                this.weekRows[i].cells[k] = new DayCell(this, selectedDate, State.CURRENT_MONTH_DAY, mark, k, i);
                            }
                        }
                        if (listener != null)
                        {
                            // Fires whenever the selected date is within the limit, whatever
                            // isFiresListener says.
                            listener.onDateChanged(selectedDate);
                        }
                    } else if (thisDayMillis == todayMillis)
                    {
                        this.weekRows[i].cells[k] = new DayCell(this, new CustomDate(year_value, month_value, day_value), State.TODAY, mark, k, i);
                    } else if (thisDayMillis <= periodMillis)
                    {
                        this.weekRows[i].cells[k] = new DayCell(this, new CustomDate(year_value, month_value, day_value), State.CURRENT_MONTH_DAY, mark, k, i);
                    } else
                    {
                        this.weekRows[i].cells[k] = new DayCell(this, new CustomDate(year_value, month_value, day_value), State.NEXT_MONTH_DAY, mark, k, i);
                        // A selected date beyond the limit, as month navigation can set, is
                        // reported only when the caller asked for it.
                        if (isFiresListener && listener != null && year_value == selectedDate.year && month_value == selectedDate.month && day_value == selectedDate.day)
                        {
                            listener.onDateChanged(selectedDate);
                        }
                    }
                } catch (ParseException e)
                {
                }
            }
        }
    }

    /**
     * Resets both shared dates to today and builds the first grid without the listener gate.
     */
    private void initDates()
    {
        displayDate = new CustomDate();
        selectedDate = new CustomDate();
        refreshCells(false);
    }

    /**
     * Steps both dates back a month, turning January into December of the prior year. The selected
     * day becomes today's day when the new month number equals the current month, otherwise 15,
     * which every month has. refresh(true) lets the listener report that day even beyond the
     * limit.
     */
    public void previousMonth()
    {
        if (displayDate.month == 1)
        {
            displayDate.month = 12;
            displayDate.year--;
        } else
        {
            displayDate.month--;
        }
        if (selectedDate.month == 1)
        {
            selectedDate.month = 12;
            selectedDate.year--;
        } else
        {
            selectedDate.month--;
        }
        if (selectedDate.month == CalendarUtil.getCurrentMonth())
        {
            selectedDate.day = CalendarUtil.getDay();
        } else
        {
            selectedDate.day = 15;
        }
        pastPending = false;
        refresh(true);
    }

    /**
     * Takes effect on the next refresh; this call neither rebuilds nor redraws.
     */
    public void setMarks(List marks)
    {
        this.marks = marks;
    }

    /**
     * Rebuilds the cells first, then invalidate schedules onDraw to paint them.
     */
    public void refresh(boolean isFiresListener)
    {
        refreshCells(isFiresListener);
        invalidate();
    }

    /**
     * Mirror of previousMonth: December turns into January of the next year.
     */
    public void nextMonth()
    {
        if (displayDate.month == 12)
        {
            displayDate.month = 1;
            displayDate.year++;
        } else
        {
            displayDate.month++;
        }
        if (selectedDate.month == 12)
        {
            selectedDate.month = 1;
            selectedDate.year++;
        } else
        {
            selectedDate.month++;
        }
        if (selectedDate.month == CalendarUtil.getCurrentMonth())
        {
            selectedDate.day = CalendarUtil.getDay();
        } else
        {
            selectedDate.day = 15;
        }
        pastPending = false;
        refresh(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // A row is null only before the first refreshCells run.
        for (int i = 0; i < 6; i++)
        {
            if (weekRows[i] != null)
            {
                weekRows[i].drawCells(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Example: a 700 x 480 view gives cellWidth 100, cellHeight 80, cellSize 80 and a text
        // size of 33.
        cellSize = Math.min(viewHeight / 6, viewWidth / 7);
        cellWidth = viewWidth / 7;
        cellHeight = viewHeight / 6;
        if (!sizeReady)
        {
            sizeReady = true;
        }
        textPaint.setTextSize(cellWidth / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true for every action keeps this view receiving the gesture; an ACTION_DOWN
        // that is not consumed would stop the ACTION_UP from arriving.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                float offsetX = upX - downX;
                float offsetY = upY - downY;
                if (Math.abs(offsetX) < touchSlop && Math.abs(offsetY) < touchSlop)
                {
                    // Uses the down point. Example: a touch down at (250, 170) with 100 x 80 cells
                    // selects column 2, row 2.
                    selectCell((int) (downX / cellWidth), (int) (downY / cellHeight));
                }
                break;
        }
        return true;
    }
}
