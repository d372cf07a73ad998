/*
 * Stand-in for NCalendar (com.necer.ncalendar, not served): a month/week calendar view that draws
 * each day through the app's CalendarPainter, selects a day on touch, pages by month or week and
 * folds between month and week. Only the members the app calls.
 */
package com.necer.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.necer.enumeration.CalendarState;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.listener.OnCalendarStateChangedListener;
import com.necer.painter.CalendarPainter;
import com.necer.utils.Attrs;
import com.necer.view.ICalendarView;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the month (6 weeks, Sunday first) or the week of the selected day. Days outside the date
 * interval are drawn disabled and can't be selected.
 */
public class BaseCalendar extends View implements ICalendar, ICalendarView {
    private final Attrs attrs = new Attrs();
    private CalendarPainter painter;
    private OnCalendarChangedListener changedListener;
    private OnCalendarStateChangedListener stateListener;
    private CalendarState state = CalendarState.MONTH;
    private LocalDate start = new LocalDate(1901, 1, 1);
    private LocalDate end = new LocalDate(2099, 12, 31);
    private LocalDate selected = new LocalDate();
    private final RectF rect = new RectF();

    public BaseCalendar(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet goes only to View, and the sizes below are fixed in code; NCalendar instead
     * reads its Attrs from the layout's XML attributes.
     */
    public BaseCalendar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        float density = context.getResources().getDisplayMetrics().density;
        attrs.solarTextSize = 15 * context.getResources().getDisplayMetrics().scaledDensity;
        attrs.selectCircleRadius = 18 * density;
        attrs.pointSize = 2 * density;
        attrs.pointDistance = 2 * density;
    }

    @Override
    public Attrs getAttrs() {
        return attrs;
    }

    /** The first day drawn: the Sunday on or before the month's first day, or the week's Sunday. */
    private LocalDate firstShown() {
        LocalDate base = state == CalendarState.MONTH ? selected.withDayOfMonth(1) : selected;
        // Weeks always start on Sunday here, unlike NCalendar, where the first day of the week can
        // be set to Monday. Joda numbers Monday 1 to Sunday 7, so % 7 steps back 0 days from a
        // Sunday and 3 from a Wednesday.
        return base.minusDays(base.getDayOfWeek() % 7);
    }

    private int rows() {
        return state == CalendarState.MONTH ? 6 : 1;
    }

    @Override
    public List<LocalDate> getCurrentDateList() {
        List<LocalDate> list = new ArrayList<>();
        LocalDate first = firstShown();
        for (int i = 0; i < rows() * 7; i++) list.add(first.plusDays(i));
        return list;
    }

    public LocalDate getSelectedDate() {
        return selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rowHeight = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, rowHeight * rows());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (painter == null) return;
        List<LocalDate> days = getCurrentDateList();
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) rows();
        List<LocalDate> selectedList = Collections.singletonList(selected);
        LocalDate today = new LocalDate();
        rect.set(0, 0, getWidth(), getHeight());
        painter.onDrawCalendarBackground(this, canvas, rect, selected, getHeight(), getHeight());
        for (int i = 0; i < days.size(); i++) {
            LocalDate day = days.get(i);
            rect.set(i % 7 * cellWidth, i / 7 * cellHeight, (i % 7 + 1) * cellWidth, (i / 7 + 1) * cellHeight);
            if (day.isBefore(start) || day.isAfter(end)) {
                painter.onDrawDisableDate(canvas, rect, day);
            } else if (day.equals(today)) {
                painter.onDrawToday(canvas, rect, day, selectedList);
            } else if (state == CalendarState.MONTH && day.getMonthOfYear() != selected.getMonthOfYear()) {
                painter.onDrawLastOrNextMonth(canvas, rect, day, selectedList);
            } else {
                painter.onDrawCurrentMonthOrWeek(canvas, rect, day, selectedList);
            }
        }
    }

    /**
     * Only a lifted finger counts here, as a tap on the cell under it; NCalendar pages by swiping,
     * but this stub has no swipe, so pages change only through toLastPager and toNextPager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) (event.getY() / (getHeight() / (float) rows()));
            int index = row * 7 + Math.max(0, Math.min(6, column));
            List<LocalDate> days = getCurrentDateList();
            if (index >= 0 && index < days.size()) select(days.get(index));
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void select(LocalDate date) {
        if (date.isBefore(start)) date = start;
        if (date.isAfter(end)) date = end;
        selected = date;
        requestLayout();
        invalidate();
        if (changedListener != null) {
            changedListener.onCalendarChange(this, date.getYear(), date.getMonthOfYear(), date);
        }
    }

    @Override
    public void toLastPager() {
        select(state == CalendarState.MONTH ? selected.minusMonths(1).withDayOfMonth(1) : selected.minusWeeks(1));
    }

    @Override
    public void toNextPager() {
        select(state == CalendarState.MONTH ? selected.plusMonths(1).withDayOfMonth(1) : selected.plusWeeks(1));
    }

    @Override
    public void setCalendarPainter(CalendarPainter calendarPainter) {
        painter = calendarPainter;
        invalidate();
    }

    @Override
    public CalendarPainter getCalendarPainter() {
        return painter;
    }

    @Override
    public void setDateInterval(String startFormatDate, String endFormatDate, String defaultSelectFormatDate) {
        start = new LocalDate(startFormatDate);
        end = new LocalDate(endFormatDate);
        select(new LocalDate(defaultSelectFormatDate));
    }

    @Override
    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        changedListener = listener;
        // As the library does once its first page is shown, the listener hears the selected date.
        if (selected != null) post(() -> select(selected));
    }

    @Override
    public void setOnCalendarStateChangedListener(OnCalendarStateChangedListener listener) {
        stateListener = listener;
    }

    @Override
    public CalendarState getCalendarState() {
        return state;
    }

    private void setState(CalendarState newState) {
        if (state == newState) return;
        state = newState;
        requestLayout();
        invalidate();
        if (stateListener != null) stateListener.onCalendarStateChange(newState);
    }

    @Override
    public void toWeek() {
        setState(CalendarState.WEEK);
    }

    @Override
    public void toMonth() {
        setState(CalendarState.MONTH);
    }

    @Override
    public void notifyCalendar() {
        invalidate();
    }
}
