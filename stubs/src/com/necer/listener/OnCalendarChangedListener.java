/*
 * Stand-in for NCalendar (com.necer.ncalendar, not served): a month/week calendar view that draws
 * each day through the app's CalendarPainter, selects a day on touch, pages by month or week and
 * folds between month and week. Only the members the app calls.
 */
package com.necer.listener;

import com.necer.calendar.BaseCalendar;

import org.joda.time.LocalDate;

public interface OnCalendarChangedListener {
    void onCalendarChange(BaseCalendar baseCalendar, int year, int month, LocalDate localDate);
}
