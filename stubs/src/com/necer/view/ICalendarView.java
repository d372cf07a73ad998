/*
 * Stand-in for NCalendar (com.necer.ncalendar, not served): a month/week calendar view that draws
 * each day through the app's CalendarPainter, selects a day on touch, pages by month or week and
 * folds between month and week. Only the members the app calls.
 */
package com.necer.view;

import org.joda.time.LocalDate;

import java.util.List;

/** One page (a month or a week) of the calendar. */
public interface ICalendarView {
    List<LocalDate> getCurrentDateList();
}
