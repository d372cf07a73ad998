/*
 * Binds the dialog's audio list to rows built from item_play_list_dialog, passing each entry and
 * its index to AudioPlayListViewHolder.
 */
package com.telrilio.parent.module.media

import android.view.ViewGroup

import com.telrilio.parent.R
import com.telrilio.parent.module.media.bean.ResourceAudioEntity
import com.melmemex.widget.BaseRecyclerAdapter

class AudioPlayListAdapter(audios: List<ResourceAudioEntity>?) : BaseRecyclerAdapter<ResourceAudioEntity, AudioPlayListViewHolder>(audios) {
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): AudioPlayListViewHolder {
        return AudioPlayListViewHolder(R.layout.item_play_list_dialog, parent)
    }

    override fun onViewHolderBind(holder: AudioPlayListViewHolder?, position: Int) {
        holder?.run {
            // Asserts non-null, so the list must hold an item at every bound position.
            bind(getItem(position)!!, position)
        }
    }
}
