/*
 * Stand-in for NCalendar (com.necer.ncalendar, not served): a month/week calendar view that draws
 * each day through the app's CalendarPainter, selects a day on touch, pages by month or week and
 * folds between month and week. Only the members the app calls.
 */
package com.necer.painter;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.necer.view.ICalendarView;

import org.joda.time.LocalDate;

import java.util.List;

public interface CalendarPainter {
    void onDrawToday(Canvas canvas, RectF rectF, LocalDate localDate, List<LocalDate> selectedDateList);

    void onDrawCurrentMonthOrWeek(Canvas canvas, RectF rectF, LocalDate localDate, List<LocalDate> selectedDateList);

    void onDrawLastOrNextMonth(Canvas canvas, RectF rectF, LocalDate localDate, List<LocalDate> selectedDateList);

    void onDrawCalendarBackground(ICalendarView iCalendarView, Canvas canvas, RectF rectF, LocalDate localDate, int totalDistance, int currentDistance);

    void onDrawDisableDate(Canvas canvas, RectF rectF, LocalDate localDate);
}
