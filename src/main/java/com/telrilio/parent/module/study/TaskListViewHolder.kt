/*
 * Binds one lesson task step into a list row: the title, the type label, the status text, a
 * selected state on the study button and an icon picked by the type string.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telrilio.parent.R
import com.telrilio.parent.module.study.bean.LessonTaskStep
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseViewHolder

class TaskListViewHolder(resId:Int, parent: ViewGroup): BaseViewHolder<LessonTaskStep>(resId, parent) {
    private lateinit var tv_task_title: TextView
    private lateinit var tv_type: TextView
    private lateinit var tv_task_icon: ImageView
    private lateinit var btn_study: TextView

    override fun init(context: Context) {
        super.init(context)
        tv_task_title = itemView.findViewById(R.id.tv_task_title)
        tv_type = itemView.findViewById(R.id.tv_type)
        tv_task_icon = itemView.findViewById(R.id.tv_task_icon)
        btn_study = itemView.findViewById(R.id.btn_study)
    }

    override fun bind(item: LessonTaskStep, position: Int) {
        super.bind(item, position)
        tv_task_title.text = item.name
        tv_type.text = item.type
        btn_study.text = item.statusText
        // The button counts as selected for any status other than not_started, including a null
        // status.
        btn_study.isSelected = (item.status!="not_started")
        when(item.type){
            "看"->{
                tv_task_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_task_video))
                tv_task_icon.switchVisible(true)
                if (item.status== "study") {
                    // Only an explicit false clears the selection, and a null flag leaves a study
                    // step selected. Example: type 看 with status study and flag false gives an
                    // unselected button, while flag null keeps it selected.
                    if (item.listenCompletedFlag == false) {
                        btn_study.isSelected = false
                    }
                }
            }
            "听"->{
                tv_task_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_task_record))
                tv_task_icon.switchVisible(true)
            }
            else->{
                // Other types hide the icon rather than keep the one set by an earlier bind.
                tv_task_icon.switchVisible(false)
            }
        }
    }
}
