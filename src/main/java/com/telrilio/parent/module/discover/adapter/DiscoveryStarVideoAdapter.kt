/*
 * Shows star video works in a recycler list, one row per StarWorksVideoBean, all built from the
 * same normal video layout. Each row's view holder finds its child views once in init and then, in
 * bind, fills them with the item's cover, name, play count and like count. The holder is an inner
 * class so it can be created from the adapter's onViewHolderCreate.
 */
package com.telrilio.parent.module.discover.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.telrilio.parent.R
import com.telrilio.parent.module.discover.bean.StarWorksVideoBean
import com.telrilio.parent.utils.loadRound
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class DiscoveryStarVideoAdapter :
    BaseRecyclerAdapter<StarWorksVideoBean, DiscoveryStarVideoAdapter.VideoSeriesViewHolder>() {

    /**
     * The viewType is ignored, so every row uses the same layout and holder type.
     */
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): VideoSeriesViewHolder {
        return VideoSeriesViewHolder(R.layout.item_discovery_video_normal, parent)
    }

    inner class VideoSeriesViewHolder(resId: Int, parent: ViewGroup) :
        BaseViewHolder<StarWorksVideoBean>(resId, parent) {
        lateinit var ivDiscoveryVideoAlbum: ImageView
        lateinit var tvDiscoveryVideoName: TextView
        lateinit var ivDiscoveryVideoType: TextView
        lateinit var tvDiscoveryVideoViewcounts: TextView
        lateinit var tvDiscoveryVidePraise: TextView
        lateinit var viewMask: View
        /**
         * The lateinit view fields are set only here, so bind relies on init having already run
         * for this holder.
         */
        override fun init(context: Context) {
            super.init(context)
            ivDiscoveryVideoAlbum = itemView.findViewById(R.id.iv_discovery_video_album)
            tvDiscoveryVideoName = itemView.findViewById(R.id.tv_discovery_video_name)
            ivDiscoveryVideoType = itemView.findViewById(R.id.tv_discovery_video_type)
            tvDiscoveryVideoViewcounts = itemView.findViewById(R.id.tv_discovery_video_viewcounts)
            tvDiscoveryVidePraise = itemView.findViewById(R.id.tv_discovery_video_praise)
            viewMask = itemView.findViewById(R.id.view_mask)
            // The mask is made visible once per holder and never changed in bind, so it stays
            // shown on every recycled row.
            viewMask.switchVisible(true)
        }

        override fun bind(item: StarWorksVideoBean, position: Int) {
            super.bind(item, position)
            // A null coverUrl is passed on as an empty string, together with the common
            // placeholder drawable and the corner12 radius resource.
            ivDiscoveryVideoAlbum.loadRound(
                item.coverUrl ?: "",
                R.drawable.ic_placeholder_common,
                R.dimen.corner12
            )
            tvDiscoveryVideoName.text = item.name
            // Visibility is set again on each bind because holders are reused across items.
            tvDiscoveryVideoViewcounts.switchVisible(true)
            tvDiscoveryVidePraise.switchVisible(true)
            // Counts are shown through toString() with no formatting, so a play count of 1200 is
            // displayed as "1200".
            tvDiscoveryVideoViewcounts.text = item.playCount.toString()
            tvDiscoveryVidePraise.text = item.likeCount.toString()
        }
    }
}
