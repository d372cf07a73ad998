/*
 * Supplies the adapter for the course check-in list; each row is inflated from
 * item_course_check_in and bound by CourseCheckInViewHolder.
 */
package com.telrilio.parent.module.study

import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.study.bean.CourseCheckIn
import com.melmemex.widget.BaseRecyclerAdapter

/**
 * 课程打卡(课程报告)列表。
 */
class CourseCheckInAdapter : BaseRecyclerAdapter<CourseCheckIn, CourseCheckInViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): CourseCheckInViewHolder {
        return CourseCheckInViewHolder(R.layout.item_course_check_in, parent)
    }
}
