/*
 * Shows VideoSeriesBean items as rows of the item_extension_childsong_recommend_item layout, each
 * with a rounded cover and a name. It uses the same data type as the cartoon adapter. Each view
 * holder finds its image and text views once in init, then overwrites both in bind whenever the
 * holder is given an item.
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

class ExtensionChildsongAdapter :
    BaseRecyclerAdapter<VideoSeriesBean, ExtensionChildsongAdapter.ExtensionChildsongViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): ExtensionChildsongViewHolder {
        return ExtensionChildsongViewHolder(R.layout.item_extension_childsong_recommend_item, parent)
    }

    class ExtensionChildsongViewHolder(resId: Int, parent: ViewGroup) :
        BaseViewHolder<VideoSeriesBean>(resId, parent) {

        /**
         * Assigned in init and read in bind. Because it is lateinit, bind depends on init having
         * run first, or the property access throws.
         */
        lateinit var ivExtensionChildsongItemAlbum: ImageView

        lateinit var tvExtensionChildsongItemName: TextView

        override fun init(context: Context) {
            ivExtensionChildsongItemAlbum = itemView.findViewById(R.id.iv_extension_childsong_item_album)
            tvExtensionChildsongItemName = itemView.findViewById(R.id.tv_extension_childsong_item_name)
        }

        override fun bind(item: VideoSeriesBean, position: Int) {
            super.bind(item, position)
            // Rounds with the corner8 dimension resource rather than the corner12 used by the
            // other two adapters. A null coverUrl becomes an empty string.
            ivExtensionChildsongItemAlbum.loadRound(item.coverUrl ?: "", roundRadius = R.dimen.corner8)
            tvExtensionChildsongItemName.text = item.name
        }
    }
}
