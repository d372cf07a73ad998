/*
 * Shows PicbookDetailBean items as list rows of the item_extension_picbook_item layout, each with
 * a rounded cover and its name. It follows the same flow as the two video series adapters but
 * binds a different data type. Each view holder looks up its two views once in init. In bind, it
 * writes the cover and name into them for each item.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.PicbookDetailBean
import com.telrilio.parent.utils.loadRound
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class ExtensionPicbookAdapter : BaseRecyclerAdapter<PicbookDetailBean, ExtensionPicbookAdapter.ExtensionPicbookViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): ExtensionPicbookViewHolder {
        return ExtensionPicbookViewHolder(R.layout.item_extension_picbook_item, parent)
    }

    class ExtensionPicbookViewHolder(resId: Int, parent: ViewGroup) : BaseViewHolder<PicbookDetailBean>(resId, parent) {

        /**
         * Filled by init and read by bind. Since it is lateinit, bind must not run before init.
         */
        lateinit var ivExtensionPicbookItemAlbum : ImageView

        lateinit var tvExtensionPicbookItemName : TextView

        override fun init(context: Context) {
            super.init(context)
            ivExtensionPicbookItemAlbum = itemView.findViewById(R.id.iv_extension_picbook_item_album)
            tvExtensionPicbookItemName = itemView.findViewById(R.id.tv_extension_picbook_item_name)
        }

        override fun bind(item: PicbookDetailBean, position: Int) {
            super.bind(item, position)
            // Rounding uses the corner12 dimension resource, as the cartoon rows do. A missing
            // coverUrl is passed as an empty string.
            ivExtensionPicbookItemAlbum.loadRound(item.coverUrl ?: "", roundRadius = R.dimen.corner12)
            tvExtensionPicbookItemName.text = item.name
        }
    }
}
