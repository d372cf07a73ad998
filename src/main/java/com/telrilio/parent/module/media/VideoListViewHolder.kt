/*
 * View holder for one play-list row. init looks up the state dot and title views once. bind shows
 * the entry's material name and highlights the row with white text and a yellow dot when the entry
 * equals the current video; other rows get translucent white text and a white dot.
 */
package com.telrilio.parent.module.media

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telrilio.parent.R
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.melmemex.widget.BaseViewHolder

/**
 * Desc: 播放列表 ViewHolder
 */
class VideoListViewHolder(resId: Int, parent: ViewGroup?) :
    BaseViewHolder<ResourceVideoEntity>(resId, parent) {
    private lateinit var tv_state: TextView
    private lateinit var tv_title: TextView

    override fun init(context: Context?) {
        tv_state = itemView.findViewById(R.id.tv_state)
        tv_title = itemView.findViewById(com.telrilio.parent.myx.R.id.tv_title)
    }

    fun bind(item: ResourceVideoEntity?, position: Int, video: ResourceVideoEntity?) {
        super.bind(item, position)
        tv_title.text = item?.courseMaterialName
        // Compares with equals, and a null current video never matches, even when the item is also
        // null.
        if (video != null && video == item) {
            tv_title.setTextColor(ContextCompat.getColor(context, R.color.white))
            tv_state.setBackgroundResource(R.drawable.bg_dot_yellow)
        } else {
            tv_title.setTextColor(Color.parseColor("#B3FFFFFF"))
            tv_state.setBackgroundResource(R.drawable.bg_dot_white)
        }
    }
}
