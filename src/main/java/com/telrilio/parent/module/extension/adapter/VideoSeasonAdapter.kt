/*
 * Binds each season's cover image, name and episode count into a card. There is no selected-item
 * state, and the holder is a nested class, so it holds no reference to the adapter.
 */
package com.telrilio.parent.module.extension.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.VideoSeasonBean
import com.telrilio.parent.utils.loadRound
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class VideoSeasonAdapter : BaseRecyclerAdapter<VideoSeasonBean, VideoSeasonAdapter.VideoSeasonViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): VideoSeasonViewHolder = VideoSeasonViewHolder(R.layout.item_extension_cartoon_item, parent)

    class VideoSeasonViewHolder(@LayoutRes resId: Int, parent: ViewGroup) : BaseViewHolder<VideoSeasonBean>(resId, parent) {

        override fun bind(item: VideoSeasonBean, position: Int) {
            super.bind(item, position)
            // A null coverUrl is passed as an empty string, together with the placeholder drawable
            // and the corner12 radius resource.
            itemView.findViewById<ImageView>(R.id.iv_extension_cartoon_item_album).loadRound(item.coverUrl
                    ?: "", R.drawable.ic_placeholder_common, R.dimen.corner12)
            itemView.findViewById<TextView>(R.id.tv_extension_cartoon_item_name).text = item.name
            // The count is interpolated into a fixed label, so an episodeCount of 12 renders as
            // "共12集".
            itemView.findViewById<TextView>(R.id.tv_extension_cartoon_item_episodeCount).text = "共${item.episodeCount}集"
        }
    }
}
