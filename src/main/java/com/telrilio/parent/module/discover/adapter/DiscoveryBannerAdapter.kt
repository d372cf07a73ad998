/*
 * Banner page adapter that inflates item_discovery_banner for every page and loads each bean's
 * bannerUrl into the page's ImageView, rounded with corner20.
 */
package com.telrilio.parent.module.discover.adapter

import android.widget.ImageView
import com.telrilio.parent.R
import com.telrilio.parent.module.discover.bean.DiscoveryBannerBean
import com.telrilio.parent.utils.loadRound
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class DiscoveryBannerAdapter : BaseBannerAdapter<DiscoveryBannerBean>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_discovery_banner
    }

    override fun bindData(
        holder: BaseViewHolder<DiscoveryBannerBean>?,
        data: DiscoveryBannerBean?,
        position: Int,
        pageSize: Int
    ) {
        holder?.let {
            holder.findViewById<ImageView>(R.id.iv_discovery_banner)?.let {
                // A null bean or null bannerUrl falls back to an empty string, and null is passed
                // as the placeholder.
                val bannerUrl: String = data?.bannerUrl ?: ""
                it.loadRound(bannerUrl, null, R.dimen.corner20)
            }
        }
    }
}
