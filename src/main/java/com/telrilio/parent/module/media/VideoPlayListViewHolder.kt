/*
 * Binds one playlist row. The title comes from courseMaterialName, the title and state text turn
 * yellow when the row equals the current video and grey otherwise, and a green 已学习 label shows
 * only for videos watched at least once.
 */
package com.telrilio.parent.module.media

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telrilio.parent.R
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.melmemex.widget.BaseViewHolder

class VideoPlayListViewHolder(resId: Int, parent: ViewGroup?) : BaseViewHolder<ResourceVideoEntity>(resId, parent) {

    /**
     * These views are looked up once in init, before bind runs.
     */
    private lateinit var view_indicate: View
    private lateinit var tv_title: TextView
    private lateinit var tv_state: TextView

    override fun init(context: Context?) {
        view_indicate = itemView.findViewById(R.id.view_indicate)
        tv_title = itemView.findViewById(com.telrilio.parent.myx.R.id.tv_title) as TextView
        tv_state = itemView.findViewById(R.id.tv_state) as TextView
    }

    fun bind(item: ResourceVideoEntity?, position: Int, video: ResourceVideoEntity?) {
        super.bind(item, position)
        tv_title.text = item?.courseMaterialName
        // The comparison uses ResourceVideoEntity equality, and a null current video means no row
        // is highlighted.
        if (video != null && video == item) {
            tv_title.setTextColor(ContextCompat.getColor(context!!, R.color.yellow))
            tv_state.setTextColor(ContextCompat.getColor(context!!, R.color.yellow))
        } else {
            tv_title.setTextColor(ContextCompat.getColor(context!!, R.color.text_third))
            tv_state.setTextColor(ContextCompat.getColor(context!!, R.color.text_third))
        }
        // This runs after the colour choice, so a watched row's state text is green even when that
        // row is the current one. Unwatched rows hide the label again because a recycled holder
        // may still show it from an earlier item.
        if (item != null && item.watchedCount > 0) {
            tv_state.visibility = View.VISIBLE
            tv_state.text = "已学习"
            tv_state.setTextColor(ContextCompat.getColor(context!!, R.color.text_green))
        } else {
            tv_state.visibility = View.GONE
        }
    }
}
