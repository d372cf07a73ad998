/*
 * Draws calendar day cells straight onto a canvas instead of inflating views. Each date callback
 * leads to drawSolar with an alpha, a selected flag and a today flag. A selected day gets a filled
 * circle first, then the day number (or a fixed character for today) centred in the cell, then a
 * point when the date is in the plan list. The two paints are shared by every cell, so each draw
 * resets the color, alpha, style and size it uses. Colours, sizes and alphas come from the Attrs
 * object taken from the calendar at construction.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import com.telrilio.parent.utils.FontLoader
import com.necer.calendar.ICalendar
import com.necer.painter.CalendarPainter
import com.necer.utils.Attrs
import com.necer.view.ICalendarView

import org.joda.time.LocalDate

class CoursePlanCalenderPainter(val context: Context,calendarView: ICalendar) : CalendarPainter {

    private val mAttrs: Attrs = calendarView.attrs

    /**
     * Set through setCoursePlanList; null means no points are drawn.
     */
    private var mPointList:List<LocalDate>? = null
    // 文本画笔
    private val mTextPaint: Paint = getPaint()
    // 圆形画笔
    private val mCirclePaint: Paint = getPaint()

    /**
     * 255 is full opacity on the 0–255 Paint alpha scale.
     */
    private val noAlphaColor = 255

    fun setCoursePlanList(coursePlanList: List<LocalDate>?) {
        mPointList = coursePlanList
    }

    override fun onDrawToday(
        canvas: Canvas,
        rectF: RectF,
        localDate: LocalDate,
        selectedDateList: List<LocalDate>
    ) {
        // Today is drawn at full opacity with the today text and can still show as selected.
        drawCalenderDay(canvas, rectF, localDate, selectedDateList, false, true)
    }

    override fun onDrawCurrentMonthOrWeek(
        canvas: Canvas,
        rectF: RectF,
        localDate: LocalDate,
        selectedDateList: List<LocalDate>
    ) {
        drawCalenderDay(canvas, rectF, localDate, selectedDateList, false, false)
    }

    override fun onDrawLastOrNextMonth(
        canvas: Canvas,
        rectF: RectF,
        localDate: LocalDate,
        selectedDateList: List<LocalDate>
    ) {
        // Days from other months use the calendar's faded alpha and are never treated as today.
        drawCalenderDay(canvas, rectF, localDate, selectedDateList, true, false)
    }

    private fun drawCalenderDay(
        canvas: Canvas,
        rectF: RectF,
        localDate: LocalDate,
        solarDay: List<LocalDate>,
        isLastOrNextMonth: Boolean,
        isToday: Boolean
    ) {
        // solarDay holds the selected dates, so the selected flag is plain list membership.
        drawSolar(
            canvas,
            rectF,
            localDate,
            if (isLastOrNextMonth) mAttrs.alphaColor else noAlphaColor,
            solarDay.contains(localDate),
            isToday
        )
    }
    /**
     * Left empty, so no background is drawn behind the calendar.
     */
    override fun onDrawCalendarBackground(
        iCalendarView: ICalendarView,
        canvas: Canvas,
        rectF: RectF,
        localDate: LocalDate,
        totalDistance: Int,
        currentDistance: Int
    ) {

    }


    override fun onDrawDisableDate(
        canvas: Canvas,
        rectF: RectF,
        localDate: LocalDate
    ) {
        // Disabled dates are never shown as selected or as today, but they can still get a plan
        // point at the disabled alpha.
        drawSolar(canvas, rectF, localDate, mAttrs.disabledAlphaColor, false, false)
    }

    private fun drawSolar(
        canvas: Canvas,
        rectF: RectF,
        date: LocalDate,
        alphaColor: Int,
        isSelect: Boolean,
        isToday: Boolean
    ) {
        // The color is set before the alpha because setting a Paint's color also replaces its
        // alpha. The selection circle is drawn before the text so the text stays on top.
        mTextPaint.color = mAttrs.solarTextColor
        if (isSelect) {
            drawSelectBg(canvas, rectF)
        }

        mTextPaint.alpha = alphaColor
        mTextPaint.textSize = mAttrs.solarTextSize
        canvas.drawText(
            if (isToday) "今" else date.dayOfMonth.toString(),
            rectF.centerX(),
            getBaseLineY(rectF),
            mTextPaint
        )
        // The point uses the same alpha as the text, so it fades with other-month and disabled
        // days.
        drawPoint(canvas, rectF, alphaColor,date)

    }


    private fun drawPoint(
        canvas: Canvas,
        rectF: RectF,
        alphaColor: Int,
        date: LocalDate
    ) {
        // The field is copied into a local so the null check smart-casts.
        val mPointList = mPointList
        if (mPointList!=null&& mPointList.contains(date)) {
            mCirclePaint.style = Paint.Style.FILL
            mCirclePaint.color = mAttrs.pointColor
            mCirclePaint.alpha = alphaColor
            // The point sits toward the upper right of the selection circle, inset by pointSize
            // plus pointDistance. For example, with radius 20, size 3 and distance 2 it is centred
            // at (centerX+15, centerY−15).
            canvas.drawCircle(rectF.centerX() + mAttrs.selectCircleRadius - mAttrs.pointSize - mAttrs.pointDistance,
                rectF.centerY() - mAttrs.selectCircleRadius + mAttrs.pointSize + mAttrs.pointDistance,mAttrs.pointSize,mCirclePaint)
        }
    }

    private fun drawSelectBg(canvas: Canvas, rectF: RectF) {
        mCirclePaint.style = Paint.Style.FILL
        // No alpha is set after the color, so the selection circle keeps its full color alpha
        // whatever the day's alpha is.
        mCirclePaint.color = mAttrs.hollowCircleColor
        canvas.drawCircle(
            rectF.centerX(),
            rectF.centerY(),
            mAttrs.selectCircleRadius,
            mCirclePaint
        )
    }
    private fun getBaseLineY(rectF: RectF): Float { // 获取文字BaseLine Y坐标
        // The text box is centred vertically. For example, top −30 and bottom 8 give a baseline of
        // centerY − 19 + 30, which is centerY + 11.
        return rectF.centerY() - (mTextPaint.fontMetrics.bottom - mTextPaint.fontMetrics.top) / 2 - mTextPaint.fontMetrics.top
    }
    private fun getPaint(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER
        // Both paints centre text horizontally and use FontLoader.hyzy85.
        paint.typeface = FontLoader.hyzy85
        return paint
    }
}
