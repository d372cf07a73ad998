/*
 * Feeds the playlist dialog. Each row inflates item_play_list_dialog and is bound with its video
 * plus curVideo, which the holder compares against the row to highlight the video now playing.
 */
package com.telrilio.parent.module.media

import android.view.ViewGroup

import com.telrilio.parent.R
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.melmemex.widget.BaseRecyclerAdapter

class VideoPlayListAdapter(videos: List<ResourceVideoEntity>?, var curVideo: ResourceVideoEntity?) : BaseRecyclerAdapter<ResourceVideoEntity, VideoPlayListViewHolder>(videos) {

    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): VideoPlayListViewHolder {
        return VideoPlayListViewHolder(R.layout.item_play_list_dialog, parent)
    }

    override fun onViewHolderBind(holder: VideoPlayListViewHolder?, position: Int) {
        holder?.bind(getItem(position), position, curVideo)
    }
}
