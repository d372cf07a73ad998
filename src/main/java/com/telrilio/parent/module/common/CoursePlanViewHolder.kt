/*
 * Fills a course-plan card with a cover image that has a rounded border, the lesson and course
 * names, the start date and a start–end time range. Views and the two date formatters are looked
 * up and built once in init. Bind then reads only item.coursePlan, and when that is null nothing
 * in this holder is set.
 */
package com.telrilio.parent.module.common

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
import com.telrilio.parent.R
import com.telrilio.parent.module.common.bean.CardEntity
import com.melmemex.image.BorderRoundTransformation

import java.text.SimpleDateFormat
import java.util.Locale

class CoursePlanViewHolder(resId: Int, parent: ViewGroup) : BaseCardViewHolder(resId, parent) {

  private lateinit var tv_class_date: TextView
  private lateinit var tv_class_time: TextView
  private lateinit var tv_class_name: TextView
  private lateinit var tv_course_name: TextView
  private lateinit var iv_course_cover: ImageView

  /**
   * Built per holder with the device locale; the date pattern gives month, day and short weekday.
   */
  private lateinit var dateFormat: SimpleDateFormat
  private lateinit var timeFormat: SimpleDateFormat

  override fun init(context: Context) {
    super.init(context)

    tv_class_date = itemView.findViewById(R.id.tv_class_date)
    tv_class_time = itemView.findViewById(R.id.tv_class_time)
    tv_class_name = itemView.findViewById(com.telrilio.parent.myx.R.id.tv_class_name)
    tv_course_name = itemView.findViewById(com.telrilio.parent.myx.R.id.tv_course_name)
    iv_course_cover = itemView.findViewById(R.id.iv_course_cover)

    dateFormat = SimpleDateFormat("MM月dd日 E", Locale.getDefault())
    timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
  }

  override fun bind(item: CardEntity, position: Int) {
    super.bind(item, position)

    item.coursePlan?.let {
      // The same 5 dp value, converted to pixels, is passed as two of the border transformation's
      // arguments.
      val spaceLess = ConvertUtils.dp2px(5f)

      Glide.with(context)
          .load(it.courseCoverUrl)
          .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
          .apply(
              RequestOptions().transform(
                  CenterCrop(),
                  BorderRoundTransformation(
                      context,
                      context.resources.getDimension(R.dimen.corner12).toInt(),
                      spaceLess,
                      Color.parseColor("#FFC745"),
                      spaceLess
                  )
              )
                  .error(R.drawable.ic_placeholder_rect)
          )
          .into(iv_course_cover)

      val lessonTypeStr = it.formalLessonTypeText

      // The lesson type is appended with a dash only when it is non-empty: "Lesson 3" with "Trial"
      // gives "Lesson 3-Trial", and with null or "" just "Lesson 3".
      tv_class_name.text =
          "${it.courseLessonName}${if (lessonTypeStr.isNullOrEmpty()) "" else "-$lessonTypeStr"}"
      tv_course_name.text = it.courseName
      // startTime and endTime are seconds, multiplied by 1000 to give the milliseconds format
      // expects; for example 3600 becomes 3600000.
      tv_class_date.text = dateFormat.format(it.startTime * 1000)
      tv_class_time.text = "${timeFormat.format(it.startTime * 1000)}-${timeFormat.format(it.endTime * 1000)}"

    }
  }
}
