/*
 * Shows one CoursePlan as a list row: init looks up the row's views once and builds an hour:minute
 * formatter, and bind fills them for each item. bind loads the cover through Glide with a center
 * crop and a rounded coloured border, then builds the lesson, time, classroom and teacher text
 * from the plan's fields. init must run before bind, because bind reads the lateinit views and the
 * formatter.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.telrilio.parent.module.common.bean.CoursePlan
import com.telrilio.parent.myx.R
import com.melmemex.image.BorderRoundTransformation
import com.melmemex.widget.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Locale

class CoursePlanViewHolder(resId: Int, parent: ViewGroup) : BaseViewHolder<CoursePlan>(resId, parent) {
    private lateinit var tv_class_name: TextView         // 课节名-课型
    private lateinit var tv_class_time: TextView         // 上课时间
    private lateinit var tv_class: TextView              // 教学班级
    private lateinit var tv_course_name: TextView        // 课程名字
    private lateinit var tv_teacher: TextView            // 中教 外教
    private lateinit var tv_classroom: TextView      // 教室
    private lateinit var iv_course_cover: ImageView      // 封面
    /**
     * Built once in init and reused on every bind, with the device's default locale and the
     * default time zone.
     */
    private lateinit var timeFormat: SimpleDateFormat

    override fun init(context: Context) {
        super.init(context)
        tv_class_name = itemView.findViewById<TextView>(R.id.tv_class_name)
        tv_course_name = itemView.findViewById<TextView>(R.id.tv_course_name)
        tv_class_time = itemView.findViewById(com.telrilio.parent.R.id.tv_class_time)
        tv_classroom = itemView.findViewById(com.telrilio.parent.R.id.tv_classroom)
        tv_class = itemView.findViewById(com.telrilio.parent.R.id.tv_class)
        tv_teacher = itemView.findViewById(com.telrilio.parent.R.id.tv_teacher)
        iv_course_cover = itemView.findViewById(com.telrilio.parent.R.id.iv_course_cover)
        timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    }

    override fun bind(coursePlan: CoursePlan, position: Int) {
        super.bind(coursePlan, position)
        // Five dp converted to pixels for the current screen density, and passed twice to
        // BorderRoundTransformation below.
        val border = ConvertUtils.dp2px(5F)
        // RESOURCE caches the cropped and bordered result rather than the source image; the
        // placeholder drawable is shown if the load fails.
        Glide.with(context).load(coursePlan.courseCoverUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .apply(
                        RequestOptions()
                                .transform(CenterCrop(), BorderRoundTransformation(context, context.resources.getDimension(com.telrilio.parent.R.dimen.corner12).toInt(),
                                        border, Color.parseColor("#FFC745"), border))
                                .error(com.telrilio.parent.R.drawable.ic_placeholder_rect)
                )
                .into(iv_course_cover)
        val text = coursePlan.formalLessonTypeText
        // The lesson type is added only when it has text, so "Unit 3" with "Trial" becomes "Unit
        // 3-Trial", while a null or empty type leaves "Unit 3".
        tv_class_name.text = coursePlan.courseLessonName + if (text.isNullOrEmpty()) "" else "-$text"
        tv_course_name.text = coursePlan.courseName
        // startTime / endTime are in seconds
        tv_class_time.text = "${timeFormat.format(coursePlan.startTime * 1000)}-${timeFormat.format(coursePlan.endTime * 1000)}"
        tv_classroom.text = coursePlan.classroomName
        tv_class.text = coursePlan.instClassName
        // Both teacher names go on one line with a single space between them, so an empty name
        // leaves a leading or trailing space.
        tv_teacher.text = "${coursePlan.chineseTeacher} ${coursePlan.foreignTeacher}"
    }
}
