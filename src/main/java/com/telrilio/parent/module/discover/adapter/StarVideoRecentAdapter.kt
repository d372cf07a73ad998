/*
 * Shows recent star work videos in a RecyclerView, each one as a rounded cover with its name
 * below. The holder looks up its two views once in init, and bind fills them for each item.
 */
package com.telrilio.parent.module.discover.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.parent.R
import com.telrilio.parent.module.discover.bean.StarWorksVideoBean
import com.telrilio.parent.utils.loadRound
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class StarVideoRecentAdapter : BaseRecyclerAdapter<StarWorksVideoBean, StarVideoRecentAdapter.StarVideoRecentViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): StarVideoRecentViewHolder {
        return StarVideoRecentViewHolder(R.layout.item_star_recent_video, parent)
    }

    class StarVideoRecentViewHolder(layoutId: Int, parent: ViewGroup) : BaseViewHolder<StarWorksVideoBean>(layoutId, parent) {
        lateinit var ivStarLastestAlbum: ImageView
        lateinit var tvStarLastestTitle: TextView

        /**
         * The view lookups happen once per holder, so bind only assigns content.
         */
        override fun init(context: Context) {
            ivStarLastestAlbum = itemView.findViewById(R.id.iv_star_lastest_album)
            tvStarLastestTitle = itemView.findViewById(R.id.tv_star_lastest_title)
        }

        /**
         * The item here is non-null, unlike in the category holder, so fields are read without
         * safe calls.
         */
        override fun bind(item: StarWorksVideoBean, position: Int) {
            super.bind(item, position)

            // A null cover URL falls back to an empty string, and the corners use corner8 rather
            // than the banner's corner14.
            ivStarLastestAlbum.loadRound(item.coverUrl ?: "", null, R.dimen.corner8)

            tvStarLastestTitle.text = item.name
        }


    }
}
