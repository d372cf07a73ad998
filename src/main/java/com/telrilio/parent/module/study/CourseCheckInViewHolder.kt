/*
 * Binds one CourseCheckIn to a list row with a cover image, lesson name, star rating and start
 * button. init looks the views up once and registers btn_start as a child click target, which is
 * the view the fragment's listener checks by id. bind then fills these views for each item and
 * marks the button selected only for the statuses that can be started.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.imageview.ShapeableImageView
import com.telrilio.parent.R
import com.telrilio.parent.module.study.bean.CourseCheckIn
import com.telrilio.parent.utils.loadImage
import com.melmemex.widget.BaseViewHolder
import com.melmemex.widget.RatingView

class CourseCheckInViewHolder(layoutId: Int, parent: ViewGroup) : BaseViewHolder<CourseCheckIn>(layoutId, parent) {
    private  lateinit var iv_course_cover: ShapeableImageView
    private  lateinit var tv_class_name: TextView
    private  lateinit var ratingBar : RatingView
    private  lateinit var btn_start: TextView


    override fun init(context: Context) {
        super.init(context)
        iv_course_cover = itemView.findViewById(R.id.iv_course_cover)
        // This id comes from the com.telrilio.parent.myx R class, not from this package's R.
        tv_class_name = itemView.findViewById(com.telrilio.parent.myx.R.id.tv_class_name)
        ratingBar = itemView.findViewById(R.id.ratingBar)
        btn_start = itemView.findViewById(R.id.btn_start)
        addOnChildItemClickListener(btn_start)
    }


        override fun bind(item: CourseCheckIn, position: Int) {
        super.bind(item, position)
        iv_course_cover.loadImage(item.courseCoverUrl,null)
        tv_class_name.text = item.courseLessonName
        ratingBar.setStar(item.star)
            btn_start.text = item.buttonText
            val status = CourseCheckInStatus.parse(item.status)
            // Both branches set the selected state, so a recycled row never keeps the previous
            // item's state.
            when (status) {
                 CourseCheckInStatus.STUDY, CourseCheckInStatus.REVIEW ->{
                     // STUDY and REVIEW are the same statuses the fragment opens a lesson for.
                     btn_start.isSelected=true


                }
                else -> {
                    btn_start.isSelected=false

                }
            }
    }

}
