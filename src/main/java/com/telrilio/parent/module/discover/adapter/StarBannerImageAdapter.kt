/*
 * Binds each page of a banner carousel of star work videos, filling the item_star_video_banner
 * layout with a rounded cover, like count, play count and name.
 */
package com.telrilio.parent.module.discover.adapter

import android.widget.ImageView
import com.telrilio.parent.R
import com.telrilio.parent.module.discover.bean.StarWorksVideoBean
import com.telrilio.parent.utils.loadRound
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class StarBannerImageAdapter: BaseBannerAdapter<StarWorksVideoBean>() {

    override fun bindData(
        holder: BaseViewHolder<StarWorksVideoBean>,
        data: StarWorksVideoBean?,
        position: Int,
        pageSize: Int
    ) {
        val ivBanner: ImageView = holder.findViewById(R.id.iv_banner)
        // A null cover URL falls back to an empty string, and the corners are rounded with the
        // corner14 dimension.
        ivBanner.loadRound(data?.coverUrl ?: "", null, R.dimen.corner14)

        holder.setText(R.id.tv_banner_praise, data?.likeCount.toString())
        holder.setText(R.id.tv_banner_viewcounts, data?.playCount.toString())
        holder.setText(R.id.tv_banner_name, data?.name ?: "")
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_star_video_banner
    }

}
