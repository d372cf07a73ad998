/*
 * Stand-in for NCalendar (com.necer.ncalendar, not served): a month/week calendar view that draws
 * each day through the app's CalendarPainter, selects a day on touch, pages by month or week and
 * folds between month and week. Only the members the app calls.
 */
package com.necer.calendar;

import com.necer.enumeration.CalendarState;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.listener.OnCalendarStateChangedListener;
import com.necer.painter.CalendarPainter;
import com.necer.utils.Attrs;

public interface ICalendar {
    Attrs getAttrs();

    void toLastPager();

    void toNextPager();

    void setCalendarPainter(CalendarPainter calendarPainter);

    CalendarPainter getCalendarPainter();

    void setDateInterval(String startFormatDate, String endFormatDate, String defaultSelectFormatDate);

    void setOnCalendarChangedListener(OnCalendarChangedListener listener);

    void setOnCalendarStateChangedListener(OnCalendarStateChangedListener listener);

    CalendarState getCalendarState();

    void toWeek();

    void toMonth();

    void notifyCalendar();
}
