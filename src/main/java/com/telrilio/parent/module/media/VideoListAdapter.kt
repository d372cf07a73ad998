/*
 * Adapter for a play list of video entries. It binds each row through VideoListViewHolder together
 * with curVideo, so the current row can be marked, and updateCurVide moves that mark by index and
 * redraws the list.
 */
package com.telrilio.parent.module.media

import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.melmemex.widget.BaseRecyclerAdapter

/**
 * Desc: 播放列表Adapter
 */
class VideoListAdapter(val videos: List<ResourceVideoEntity?>?, var curVideo: ResourceVideoEntity?) :
    BaseRecyclerAdapter<ResourceVideoEntity, VideoListViewHolder>(videos) {
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): VideoListViewHolder {
        return VideoListViewHolder(R.layout.item_play_list, parent)
    }

    override fun onViewHolderBind(holder: VideoListViewHolder?, position: Int) {
        holder?.bind(getItem(position), position, curVideo)
    }

    fun updateCurVide(index: Int) {
        // An index outside the list, such as -1, or a null list sets curVideo to null, so no row
        // is marked.
        this.curVideo = videos?.getOrNull(index)
        notifyDataChanged()
    }
}
