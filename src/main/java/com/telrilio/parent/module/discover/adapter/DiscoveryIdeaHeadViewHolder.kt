/*
 * Binds the idea section's header card: a rounded cover image and a bold name, both read from the
 * entity's ideaVideoBannerData. Only the cover image is registered for child clicks.
 */
package com.telrilio.parent.module.discover.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.telrilio.parent.R
import com.telrilio.parent.module.discover.bean.DiscoveryEntity
import com.telrilio.parent.utils.loadRound
import com.telrilio.parent.widget.BoldTextView
import com.melmemex.widget.BaseViewHolder

class DiscoveryIdeaHeadViewHolder constructor(parent: ViewGroup) :
    BaseViewHolder<DiscoveryEntity>(R.layout.item_discovery_idea_header, parent) {

    lateinit var mIvIdeaBannerAlbum: ImageView
    lateinit var mTvIdeaBannerName: BoldTextView


    override fun init(context: Context?) {
        super.init(context)
        mIvIdeaBannerAlbum = itemView.findViewById(R.id.iv_idea_banner_album)
        mTvIdeaBannerName = itemView.findViewById(R.id.tv_idea_banner_name)
        addOnChildItemClickListener(mIvIdeaBannerAlbum)
    }

    override fun bind(item: DiscoveryEntity, position: Int) {
        super.bind(item, position)
        // When ideaVideoBannerData or its coverUrl is null, an empty URL is passed to loadRound
        // instead of null; corners use R.dimen.corner14.
        mIvIdeaBannerAlbum.loadRound(item.ideaVideoBannerData?.coverUrl?:"", null, R.dimen.corner14)
        // A null banner leaves the name text empty.
        mTvIdeaBannerName.text = item.ideaVideoBannerData?.name

    }
}
