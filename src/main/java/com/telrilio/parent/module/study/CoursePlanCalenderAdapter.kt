/*
 * Supplies view-based day cells for the calendar by inflating item_calender_day and filling in its
 * day text, plan marker and selection background. Each bind callback sets the text and then
 * toggles the marker image by whether coursePlanList contains the date. Today and current-period
 * days also get the checked background when selected. Days from the previous or next month are
 * faded and are never given a selection background. coursePlanList is read at bind time, so a new
 * list shows only after the cells are rebound.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telrilio.parent.R
import com.necer.painter.CalendarAdapter
import com.melmemex.utils.switchVisible

import org.joda.time.LocalDate

class CoursePlanCalenderAdapter : CalendarAdapter() {
    /**
     * A null list means no day gets a plan marker.
     */
    var coursePlanList:List<LocalDate>? = null
    override fun getCalendarItemView(context: Context): View {
        // Inflated with no parent, so the layout root's own layout params are not applied.
        return LayoutInflater.from(context).inflate(R.layout.item_calender_day, null)
    }

    override fun onBindToadyView(calendarItemView: View, localDate: LocalDate, selectedDateList: List<LocalDate>) {
        val tv_calender_day = calendarItemView.findViewById<TextView>(R.id.tv_calender_day)
        // Today's cell shows a fixed character instead of its day number.
        tv_calender_day.text = "今"
        initCoursePlan(calendarItemView, localDate)
        initSelectDay(calendarItemView,localDate,selectedDateList)

    }

    override fun onBindCurrentMonthOrWeekView(calendarItemView: View, localDate: LocalDate, selectedDateList: List<LocalDate>) {
        val tv_calender_day = calendarItemView.findViewById<TextView>(R.id.tv_calender_day)
        tv_calender_day.text = localDate.dayOfMonth.toString()
        initCoursePlan(calendarItemView, localDate)
        initSelectDay(calendarItemView,localDate,selectedDateList)

    }

    override fun onBindLastOrNextMonthView(calendarItemView: View, localDate: LocalDate, selectedDateList: List<LocalDate>) {
        val tv_calender_day = calendarItemView.findViewById<TextView>(R.id.tv_calender_day)
        tv_calender_day.text = localDate.dayOfMonth.toString()
        // Other-month days are drawn at half opacity.
        tv_calender_day.alpha = 0.5f
        initCoursePlan(calendarItemView, localDate)
    }
    private fun initCoursePlan(view: View, localDate: LocalDate) {
        val image = view.findViewById<View>(R.id.image)
        // contains uses LocalDate equality, so only the date matters, and a null list passes
        // false.
        image.switchVisible(coursePlanList?.contains(localDate)?:false)
    }
    private fun initSelectDay(view: View, localDate: LocalDate, selectedDateList: List<LocalDate>) {
        val tv_calender_day = view.findViewById<TextView>(R.id.tv_calender_day)

        // The background is cleared when the day is not selected, so a reused view loses an
        // earlier selection.
        if (selectedDateList.contains(localDate)){
            ViewCompat.setBackground(tv_calender_day, ContextCompat.getDrawable(view.context,R.drawable.bg_calendar_checked))
        }else{
            ViewCompat.setBackground(tv_calender_day, null)
        }
    }

}
