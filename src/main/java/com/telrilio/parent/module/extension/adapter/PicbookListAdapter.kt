/*
 * Turns a list of PicbookDetailBean items into rows built from item_picbook_category_item. The
 * adapter only creates view holders. Each holder looks up its three views once in init and fills
 * them again in bind for every item it receives. The views are lateinit, so init has to run before
 * bind, or the first access throws UninitializedPropertyAccessException.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView
import com.telrilio.parent.R
import com.telrilio.parent.module.extension.bean.PicbookDetailBean
import com.telrilio.parent.utils.loadImage
import com.telrilio.parent.widget.ThinTextView
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class PicbookListAdapter : BaseRecyclerAdapter<PicbookDetailBean, PicbookListAdapter.VideoPicbookViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): VideoPicbookViewHolder {
        return VideoPicbookViewHolder(R.layout.item_picbook_category_item, parent)
    }


    class VideoPicbookViewHolder(resId: Int, parent: ViewGroup) : BaseViewHolder<PicbookDetailBean>(resId, parent) {
        lateinit var ivPicbookCategoryItemAlbum: ImageView
        lateinit var tvPicbookCategoryItemName: TextView

        lateinit var tvPicbookCategoryItemDifficult: TextView

        override fun init(context: Context) {
            super.init(context)
            // The views are looked up as the concrete widget classes but stored as ImageView and
            // TextView, so the layout must contain those widget types at these ids.
            ivPicbookCategoryItemAlbum = itemView.findViewById<ShapeableImageView>(R.id.iv_picbook_category_item_album)
            tvPicbookCategoryItemName = itemView.findViewById(R.id.tv_picbook_category_item_name)
            tvPicbookCategoryItemDifficult = itemView.findViewById<ThinTextView>(R.id.tv_picbook_category_item_difficult)
        }

        override fun bind(item: PicbookDetailBean, position: Int) {
            super.bind(item, position)
            // A null cover URL becomes an empty string before loading, and the common placeholder
            // drawable is passed along with it.
            ivPicbookCategoryItemAlbum.loadImage(item.coverUrl ?: "", R.drawable.ic_placeholder_common)
            tvPicbookCategoryItemName.text = item.name
            // The level is appended directly after a fixed label prefix, so an lv of 3 shows the
            // label followed by 3.
            tvPicbookCategoryItemDifficult.text = "难度${item.lv}"
        }
    }
}
