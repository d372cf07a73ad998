/*
 * Supplies the adapter for the courses on the selected schedule date; each row is inflated from
 * item_course_plan and bound by CoursePlanViewHolder.
 */
package com.telrilio.parent.module.study

import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.common.bean.CoursePlan
import com.melmemex.widget.BaseRecyclerAdapter

/**
 * 课程表中选中日期的课程。
 */
class CoursePlanAdapter : BaseRecyclerAdapter<CoursePlan, CoursePlanViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): CoursePlanViewHolder {
        return CoursePlanViewHolder(R.layout.item_course_plan, parent)
    }
}
