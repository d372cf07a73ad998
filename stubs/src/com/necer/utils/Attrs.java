/*
 * Stand-in for NCalendar (com.necer.ncalendar, not served): a month/week calendar view that draws
 * each day through the app's CalendarPainter, selects a day on touch, pages by month or week and
 * folds between month and week. Only the members the app calls.
 */
package com.necer.utils;

import android.graphics.Color;

/** The look of the calendar; the painter reads it. alphaColor and disabledAlphaColor are alphas (0-255). */
public class Attrs {
    public int alphaColor = 90;
    public int disabledAlphaColor = 50;
    public int solarTextColor = Color.parseColor("#FF333333");
    public float solarTextSize;
    public int pointColor = Color.parseColor("#FFFF8A00");
    public float selectCircleRadius;
    public float pointSize;
    public float pointDistance;
    public int hollowCircleColor = Color.parseColor("#FFFF8A00");
}
