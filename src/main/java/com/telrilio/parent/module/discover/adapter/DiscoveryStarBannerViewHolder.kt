/*
 * Shows the star section's banner carousel. init configures the BannerViewPager once and attaches
 * a StarBannerImageAdapter. bind then passes each entity's starVideoBannerDatas to create, which
 * builds the pages.
 */
package com.telrilio.parent.module.discover.adapter

import android.content.Context
import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.discover.DiscoveryStarListActivity
import com.telrilio.parent.module.discover.bean.DiscoveryEntity
import com.melmemex.widget.BaseViewHolder
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter

class DiscoveryStarBannerViewHolder constructor(parent: ViewGroup) :
    BaseViewHolder<DiscoveryEntity>(R.layout.item_discovery_star_header, parent) {
    lateinit var mBannerView: BannerViewPager<*>

    override fun init(context: Context?) {
        super.init(context)
        mBannerView = itemView.findViewById(R.id.banner_view)
        mBannerView.apply {
            setIndicatorSlideMode(4)
            setIndicatorSliderRadius(0,0)
            // The context passed to init is cast to DiscoveryStarListActivity to tie the banner to
            // that activity's lifecycle, so this holder works only with that activity as its
            // context.
            setLifecycleRegistry((context as DiscoveryStarListActivity).lifecycle)
            setPageMargin(resources.getDimensionPixelOffset(R.dimen.dp_10))
            // A 30 dp reveal width with a 10 dp page margin leaves part of each neighbouring page
            // visible at the sides.
            setRevealWidth(resources.getDimensionPixelOffset(R.dimen.dp_30))
            // The casts to Nothing let the adapter and the list pass through the star-projected
            // BannerViewPager<*> type.
            setAdapter(StarBannerImageAdapter() as BaseBannerAdapter<Nothing>)
        }
    }

    override fun bind(item: DiscoveryEntity, position: Int) {
        super.bind(item, position)
        mBannerView.create(item.starVideoBannerDatas as List<Nothing>)
    }


}
