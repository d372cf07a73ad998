/*
 * Shows a video's episodes as a row of covers and puts a 1 dp stroke around the cover whose
 * episodeId equals currentVideoEpisodeId. The holder is an inner class, so bind reads the
 * adapter's current id directly. updateCurrentEpisode changes that id and redraws every row, which
 * is how the highlight moves.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.google.android.material.imageview.ShapeableImageView
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.VideoEpisodeBean
import com.telrilio.parent.utils.loadImage
import com.telrilio.parent.widget.OriginTextView
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class VideoEpisodeInnerAdapter(var currentVideoEpisodeId: Int? = null) : BaseRecyclerAdapter<VideoEpisodeBean, VideoEpisodeInnerAdapter.VideoHistoryViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): VideoHistoryViewHolder {
        return VideoHistoryViewHolder(R.layout.item_video_episode_inner, parent)
    }

    fun updateCurrentEpisode(videoEpisodeId: Int) {
        // Passing the id that is already selected returns without a redraw. For example, 7
        // followed by 7 does nothing, while 7 followed by 8 rebinds all rows.
        if (currentVideoEpisodeId == null || currentVideoEpisodeId != videoEpisodeId) {
            currentVideoEpisodeId = videoEpisodeId
            // A full refresh is used because both the old and the new highlighted rows have to be
            // rebound.
            notifyDataSetChanged()
        }
    }

    inner class VideoHistoryViewHolder(resId: Int, parent: ViewGroup) : BaseViewHolder<VideoEpisodeBean>(resId, parent) {
        lateinit var ivEpisodeAlbum: ShapeableImageView
        lateinit var tvEpisodeName: TextView

        override fun init(context: Context) {
            ivEpisodeAlbum = itemView.findViewById(R.id.iv_video_episode_album_inner)
            tvEpisodeName = itemView.findViewById<OriginTextView>(R.id.tv_video_episode_name_inner)
        }

        override fun bind(item: VideoEpisodeBean, position: Int) {
            super.bind(item, position)

            val episodeId = item.episodeId
            // Both branches set the stroke width explicitly. Recycled holders keep the previous
            // row's stroke, so skipping the reset would leave stale highlights.
            if (currentVideoEpisodeId == null || episodeId != currentVideoEpisodeId) {
                ivEpisodeAlbum.strokeWidth = 0f
            } else {
                ivEpisodeAlbum.strokeWidth = ConvertUtils.dp2px(1f).toFloat()
            }

            ivEpisodeAlbum.loadImage(item.coverUrl, R.drawable.ic_placeholder_common)
            // The label places sortNo between a fixed prefix and suffix, so a sortNo of 3 shows 3
            // inside that text.
            tvEpisodeName.text = "第${item.sortNo}集"
        }
    }
}
