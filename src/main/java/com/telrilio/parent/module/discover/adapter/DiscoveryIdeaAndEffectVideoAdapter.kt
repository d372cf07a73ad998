/*
 * Adapter for one video section. Every item uses item_discovery_video_normal. Each holder looks up
 * its views once in init and then fills them from the DiscoveryVideoBean in bind. The
 * discoveryType given at construction is shared by all holders and decides whether the level label
 * is shown.
 */
package com.telrilio.parent.module.discover.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.parent.R
import com.telrilio.parent.module.discover.bean.DiscoveryVideoBean
import com.telrilio.parent.utils.loadRound
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class DiscoveryIdeaAndEffectVideoAdapter(val discoveryType: Int) :
    BaseRecyclerAdapter<DiscoveryVideoBean, DiscoveryIdeaAndEffectVideoAdapter.VideoSeriesViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): VideoSeriesViewHolder {
        return VideoSeriesViewHolder(R.layout.item_discovery_video_normal, parent)
    }

    /**
     * An inner class so bind can read the enclosing adapter's discoveryType.
     */
    inner class VideoSeriesViewHolder(resId: Int, parent: ViewGroup) :
        BaseViewHolder<DiscoveryVideoBean>(resId, parent) {

        /**
         * These lateinit views are assigned in init. Reading one before init runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var ivDiscoveryVideoAlbum: ImageView
        lateinit var ivDiscoveryVideoType: TextView
        lateinit var tvDiscoveryVideoName: TextView
        lateinit var tvDiscoveryVideoViewcounts: TextView
        lateinit var tvDiscoveryVidePraise: TextView

        override fun init(context: Context) {
            super.init(context)

            ivDiscoveryVideoAlbum = itemView.findViewById(R.id.iv_discovery_video_album)
            tvDiscoveryVideoName = itemView.findViewById(R.id.tv_discovery_video_name)
            ivDiscoveryVideoType = itemView.findViewById(R.id.tv_discovery_video_type)
            tvDiscoveryVideoViewcounts = itemView.findViewById(R.id.tv_discovery_video_viewcounts)
            tvDiscoveryVidePraise = itemView.findViewById(R.id.tv_discovery_video_praise)
        }

        override fun bind(item: DiscoveryVideoBean, position: Int) {
            super.bind(item, position)

            // Loads the cover with rounded corner12 corners, using ic_placeholder_common as the
            // placeholder.
            ivDiscoveryVideoAlbum.loadRound(item.coverUrl, R.drawable.ic_placeholder_common, R.dimen.corner12)
            tvDiscoveryVideoName.text = item.name

            // type 7 shows the level label
            if (discoveryType == 7) {
                ivDiscoveryVideoType.switchVisible(true)
                // lvText is written only when the label is visible. For other types the text is
                // left untouched while hidden.
                ivDiscoveryVideoType.text = item.lvText
            } else {
                // Every other section type hides the label, so both branches set visibility
                // explicitly.
                ivDiscoveryVideoType.switchVisible(false)
            }
        }
    }
}
