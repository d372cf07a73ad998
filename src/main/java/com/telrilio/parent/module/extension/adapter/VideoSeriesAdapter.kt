/*
 * Binds VideoSeasonBean items into cells built from the cartoon item layout, each showing a
 * rounded cover, a name and an episode count label. The holder looks up its three views once in
 * init, and bind only fills them in. A reused holder can therefore be bound many times without
 * further view lookups.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.VideoSeasonBean
import com.telrilio.parent.utils.loadRound
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class VideoSeriesAdapter : BaseRecyclerAdapter<VideoSeasonBean, VideoSeriesAdapter.VideoSeriesViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): VideoSeriesViewHolder {
        // Every item uses this single layout, so viewType is ignored.
        return VideoSeriesViewHolder(R.layout.item_extension_cartoon_item, parent)
    }

    class VideoSeriesViewHolder(resId: Int, parent: ViewGroup?) : BaseViewHolder<VideoSeasonBean>(resId, parent) {
        lateinit var ivExtensionCartoonItemAlbum: ImageView
        lateinit var tvExtensionCartoonItemName: TextView
        lateinit var ivExtensionCartoonItemEpisodeCount: TextView

        override fun init(context: Context?) {
            super.init(context)
            ivExtensionCartoonItemAlbum = itemView.findViewById(R.id.iv_extension_cartoon_item_album)
            tvExtensionCartoonItemName = itemView.findViewById(R.id.tv_extension_cartoon_item_name)
            ivExtensionCartoonItemEpisodeCount = itemView.findViewById(R.id.tv_extension_cartoon_item_episodeCount)
        }

        override fun bind(item: VideoSeasonBean, position: Int) {
            super.bind(item, position)
            // A missing cover URL is passed as an empty string, together with the common
            // placeholder drawable and the corner12 dimension used for rounding.
            ivExtensionCartoonItemAlbum.loadRound(item.coverUrl ?: "",
                    R.drawable.ic_placeholder_common, R.dimen.corner12)
            tvExtensionCartoonItemName.text = item.name
            // The episode count is placed between fixed surrounding characters, so the label
            // always shows the number with the same prefix and suffix.
            ivExtensionCartoonItemEpisodeCount.text = "共${item.episodeCount}集"

        }
    }
}
