/*
 * Lists seasons and colours the name of the season matching currentVideoSeasonId differently from
 * the rest. The id is private, so updateCurrentSeason is the only way to change it after
 * construction, and that method rebinds every row when the id actually changes.
 */
package com.telrilio.parent.module.extension.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.VideoSeasonBean
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class VideoPlayingSeasonAdapter(private var currentVideoSeasonId: Int? = null) : BaseRecyclerAdapter<VideoSeasonBean, VideoPlayingSeasonAdapter.VideoSeasonViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): VideoSeasonViewHolder = VideoSeasonViewHolder(R.layout.item_video_playing_season, parent)

    fun updateCurrentSeason(videoSeasonId: Int) {
        // Passing the id already current skips notifyDataSetChanged, so nothing is redrawn.
        if (currentVideoSeasonId == null || currentVideoSeasonId != videoSeasonId) {
            currentVideoSeasonId = videoSeasonId
            notifyDataSetChanged()
        }
    }

    /**
     * The holder is inner so that bind reads the adapter's current season id.
     */
    inner class VideoSeasonViewHolder(@LayoutRes resId: Int, parent: ViewGroup) : BaseViewHolder<VideoSeasonBean>(resId, parent) {
        override fun bind(item: VideoSeasonBean, position: Int) {
            super.bind(item, position)
            val seasonId = item.seasonId
            // A null current id or a different seasonId gets the text_second colour, and only the
            // match gets yellow_dark. The colour is reset on every bind because holders are
            // reused.
            if (currentVideoSeasonId == null || currentVideoSeasonId != seasonId) {
                itemView.findViewById<TextView>(R.id.tv_season_name).setTextColor(ContextCompat.getColor(context, R.color.text_second))
            } else {
                itemView.findViewById<TextView>(R.id.tv_season_name).setTextColor(ContextCompat.getColor(context, R.color.yellow_dark))
            }
            itemView.findViewById<TextView>(R.id.tv_season_name).text = item.name
        }
    }
}
