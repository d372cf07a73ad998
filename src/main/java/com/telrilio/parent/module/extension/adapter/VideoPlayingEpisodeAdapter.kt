/*
 * Shows a list of episodes and marks the one whose episodeId equals currentVideoEpisodeId as
 * playing. updateCurrentEpisode changes that id and rebinds every row. Each bind compares its item
 * against the adapter's field. Assigning the public field directly refreshes nothing until rows
 * are bound again.
 */
package com.telrilio.parent.module.extension.adapter

import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.airbnb.lottie.LottieAnimationView
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.VideoEpisodeBean
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

/**
 * A null id, the default, leaves every row in the unselected state.
 */
class VideoPlayingEpisodeAdapter(var currentVideoEpisodeId: Int? = null) : BaseRecyclerAdapter<VideoEpisodeBean, VideoPlayingEpisodeAdapter.VideoSeasonViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): VideoSeasonViewHolder = VideoSeasonViewHolder(R.layout.item_video_playing_episode, parent)

    fun updateCurrentEpisode(videoEpisodeId: Int) {
        // A repeated id is a no-op, so no rebind happens. For example, with current 5, passing 5
        // does nothing, while passing 7 stores 7 and redraws all rows so that both the old row and
        // the new row update.
        if (currentVideoEpisodeId == null || currentVideoEpisodeId != videoEpisodeId) {
            currentVideoEpisodeId = videoEpisodeId
            notifyDataSetChanged()
        }
    }

    /**
     * The holder is inner so that bind can read the adapter's currentVideoEpisodeId at bind time.
     */
    inner class VideoSeasonViewHolder(@LayoutRes resId: Int, parent: ViewGroup) : BaseViewHolder<VideoEpisodeBean>(resId, parent) {

        override fun bind(item: VideoEpisodeBean, position: Int) {
            super.bind(item, position)
            val episodeId = item.episodeId
            // Both branches set every view they touch, because holders are recycled and a view may
            // still carry the other row's state.
            if (currentVideoEpisodeId == null || episodeId != currentVideoEpisodeId) {
                itemView.findViewById<RelativeLayout>(R.id.layout_episode).isSelected = false
                itemView.findViewById<LottieAnimationView>(R.id.lav_video_playing).switchVisible(false)
                itemView.findViewById<TextView>(R.id.tv_episode_name).switchVisible(true)
                // The animation is cancelled so that a recycled view that last showed the playing
                // row stops animating.
                itemView.findViewById<LottieAnimationView>(R.id.lav_video_playing).cancelAnimation()
            } else {
                itemView.findViewById<RelativeLayout>(R.id.layout_episode).isSelected = true
                itemView.findViewById<LottieAnimationView>(R.id.lav_video_playing).switchVisible(true)
                itemView.findViewById<TextView>(R.id.tv_episode_name).switchVisible(false)
                itemView.findViewById<LottieAnimationView>(R.id.lav_video_playing).playAnimation()
            }
            // The label shows sortNo rather than episodeId, and it is set on every bind whichever
            // branch ran.
            itemView.findViewById<TextView>(R.id.tv_episode_name).text = "${item.sortNo}"
        }
    }
}
