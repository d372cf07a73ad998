/*
 * Shows the user's own works as a list of rows. Each row has a cover image, a book title, a work
 * title, a time text and a star score. The view holder looks up its views once in init, then fills
 * them from a MyworkPicbookBean in bind. Four child views in each row are registered with the base
 * holder for child-click callbacks, so the screen can tell play, repeat, share and download taps
 * apart.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.MyworkPicbookBean
import com.telrilio.parent.utils.loadImage
import com.telrilio.parent.widget.ThreeStarViewHorizontal
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

/**
 * 我的作品
 */
class MyWorksListAdapter : BaseRecyclerAdapter<MyworkPicbookBean, MyWorksListAdapter.MyworkPicbookViewHolder>() {

    /**
     * Every row uses the same item_mywork_picbook layout, so viewType is ignored.
     */
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): MyworkPicbookViewHolder {
        return MyworkPicbookViewHolder(R.layout.item_mywork_picbook, parent)
    }

    class MyworkPicbookViewHolder
    constructor(resId: Int, parent: ViewGroup) : BaseViewHolder<MyworkPicbookBean>(resId, parent) {
        // The lateinit views are assigned in init, so bind can only run after init.
        lateinit var sivMyworkAlbum: ShapeableImageView
        lateinit var ivMyworkPlay: ImageView
        lateinit var tsvMyworkScore: ThreeStarViewHorizontal
        lateinit var tvWorkTitle: TextView
        lateinit var tvMyworkDownload: ImageView
        lateinit var tvMyworkTitle: TextView
        lateinit var tvMyworkTime: TextView
        lateinit var tvMyworkRepeat: TextView
        lateinit var tvMyworkShare: TextView

        override fun init(context: Context) {
            super.init(context)
            sivMyworkAlbum = itemView.findViewById(R.id.siv_album_mywork)
            ivMyworkPlay = itemView.findViewById(R.id.iv_mywork_play)
            tsvMyworkScore = itemView.findViewById(R.id.tsv_star_mywork_score)

            tvWorkTitle = itemView.findViewById(R.id.tv_work_title)

            tvMyworkDownload = itemView.findViewById(R.id.iv_mywork_download)
            tvMyworkTitle = itemView.findViewById(R.id.tv_mywork_title)
            tvMyworkTime = itemView.findViewById(R.id.tv_mywork_time)

            tvMyworkRepeat = itemView.findViewById(R.id.tv_mywork_repeat)
            tvMyworkShare = itemView.findViewById(R.id.tv_mywork_share)

            // Only these four views report child clicks. Taps on the cover, the titles or the
            // stars are not registered here.
            addOnChildItemClickListener(ivMyworkPlay)
            addOnChildItemClickListener(tvMyworkRepeat)
            addOnChildItemClickListener(tvMyworkShare)
            addOnChildItemClickListener(tvMyworkDownload)
        }

        override fun bind(item: MyworkPicbookBean, position: Int) {
            super.bind(item, position)
            // The cover URL goes to loadImage together with a common placeholder drawable.
            sivMyworkAlbum.loadImage(item.coverUrl, R.drawable.ic_placeholder_common)
            tvWorkTitle.text = item.bookName
            tvMyworkTitle.text = item.title
            tvWorkTitle.text = item.bookName
            tvMyworkTime.text = item.gmtReportText
            // The bean's star value is passed to the star view unchanged.
            tsvMyworkScore.setStarsNumber(item.star)
        }
    }
}
