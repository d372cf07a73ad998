/*
 * Shows each VideoSeriesBean as a list row of the item_extension_cartoon_item layout, with a
 * rounded cover image and the series name. The adapter only chooses the row layout. Its view
 * holder looks up the two views once in init, then writes the cover and name into them in bind for
 * each item it is given.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.VideoSeriesBean
import com.telrilio.parent.utils.loadRound
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class ExtensionCartoonAdapter : BaseRecyclerAdapter<VideoSeriesBean, ExtensionCartoonAdapter.ExtensionCartoonViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): ExtensionCartoonViewHolder {
        return ExtensionCartoonViewHolder(R.layout.item_extension_cartoon_item, parent)
    }

    class ExtensionCartoonViewHolder(resId: Int, parent: ViewGroup) : BaseViewHolder<VideoSeriesBean>(resId, parent) {

        /**
         * Assigned in init and read in bind. Because it is lateinit, reaching bind before init
         * would throw an uninitialized-property exception.
         */
        lateinit var ivExtensionCartoonItemAlbum: ImageView

        lateinit var tvExtensionCartoonItemNane: TextView

        override fun init(context: Context) {
            super.init(context)
            ivExtensionCartoonItemAlbum = itemView.findViewById(R.id.iv_extension_cartoon_item_album)
            tvExtensionCartoonItemNane = itemView.findViewById(R.id.tv_extension_cartoon_item_name)
        }

        override fun bind(item: VideoSeriesBean, position: Int) {
            super.bind(item, position)
            // A null coverUrl is passed on as an empty string. The corner radius is given as the
            // corner12 dimension resource id.
            ivExtensionCartoonItemAlbum.loadRound(item.coverUrl ?: "", roundRadius = R.dimen.corner12)
            tvExtensionCartoonItemNane.text = item.name
        }
    }
}
