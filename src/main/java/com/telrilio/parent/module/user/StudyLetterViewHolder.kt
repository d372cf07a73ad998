/*
 * Row view for one letter. init looks up the row's views once and builds the time formatter, and
 * bind then fills them for each item. bind depends on init having set the lateinit fields. The
 * send time is stored in seconds and multiplied by 1000 into milliseconds before formatting, and
 * the pattern's newline puts the date on the first line and the time on the second.
 */
package com.telrilio.parent.module.user

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.parent.R
import com.telrilio.parent.module.common.bean.StudyLetterEntity
import com.melmemex.widget.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Locale

class StudyLetterViewHolder(resId: Int, parent: ViewGroup?) : BaseViewHolder<StudyLetterEntity>(resId, parent) {
    override fun init(context: Context?) {
        super.init(context)
        iv_icon = itemView.findViewById(R.id.iv_icon)
        tv_title = itemView.findViewById(R.id.tv_title)
        tv_from = itemView.findViewById(R.id.tv_from)
        tv_class = itemView.findViewById(R.id.tv_class)
        tv_time = itemView.findViewById(R.id.tv_time)
        timeFormat = SimpleDateFormat("yyyy.MM.dd\nHH:mm:ss", Locale.getDefault())
    }

    override fun bind(item: StudyLetterEntity, position: Int) {
        super.bind(item, position)
        // The read flag picks the opened or the unopened envelope icon.
        if (item.readFlag) {
            iv_icon.setImageResource(R.drawable.ic_letter_opened)
        } else {
            iv_icon.setImageResource(R.drawable.ic_letter_unopen)
        }
        tv_title.text = item.title
        // The teacher name and class name are inserted into string resource templates, not shown
        // raw.
        tv_from.text = context.getString(R.string.str_letter_from, item.teacherRealName)
        tv_class.text = context.getString(R.string.str_letter_class, item.instClassName)
        // Because of the 1000L, the product is computed as a Long, so large second values do not
        // overflow Int. For example, 1 second becomes 1000 ms.
        tv_time.text = timeFormat.format(item.gmtSendSec * 1000L)
    }

    // 左侧的图标
    private lateinit var iv_icon: ImageView
    // 标题
    private lateinit var tv_title: TextView
    // 来自哪个老师
    private lateinit var tv_from: TextView
    // 来自哪个班
    private lateinit var tv_class: TextView
    // 获取到时间
    private lateinit var tv_time: TextView
    // 用于展示时间的formata
    private lateinit var timeFormat: SimpleDateFormat
}
