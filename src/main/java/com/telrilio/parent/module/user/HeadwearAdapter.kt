/*
 * Shows selectable headwear items in a list. Each row is marked selected when the item's usingFlag
 * is set and shows the item's name. A frame from imageUrl is drawn over the avatar unless
 * avatarFrameId is 0.
 */
package com.telrilio.parent.module.user

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.telrilio.parent.R
import com.telrilio.parent.module.user.bean.HeadwearBean
import com.telrilio.parent.widget.HeadwearAvatar
import com.melmemex.widget.BaseRecyclerAdapter
import com.melmemex.widget.BaseViewHolder

class HeadwearAdapter : BaseRecyclerAdapter<HeadwearBean, HeadwearAdapter.HeadwearViewHolder>() {
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): HeadwearViewHolder = HeadwearViewHolder(R.layout.item_headwear_select, parent)

    class HeadwearViewHolder(resId: Int, parent: ViewGroup?) : BaseViewHolder<HeadwearBean>(resId, parent) {
        // These fields are filled once by init from the row layout. bind reads them, so init has
        // to run before bind, or Kotlin throws UninitializedPropertyAccessException.
        lateinit var layoutFrame: ConstraintLayout
        lateinit var ivHeadwearAvatar: HeadwearAvatar
        lateinit var tvHeadwearName: TextView

        override fun init(context: Context?) {
            layoutFrame = itemView.findViewById(R.id.layout_headwear)
            ivHeadwearAvatar = itemView.findViewById(R.id.layout_headImg)
            tvHeadwearName = itemView.findViewById(R.id.tv_headwear_name)
        }

        override fun bind(item: HeadwearBean, position: Int) {
            super.bind(item, position)
            layoutFrame.isSelected = item.usingFlag
            // Both branches call setAvatarOnly with the same argument. Only a nonzero
            // avatarFrameId also calls setFrame, so an item with frame id 0 gets no setFrame call.
            if (item.avatarFrameId == 0) {
                ivHeadwearAvatar.setAvatarOnly("")
            } else {
                ivHeadwearAvatar.setAvatarOnly("")
                ivHeadwearAvatar.setFrame(item.imageUrl)
            }
            tvHeadwearName.text = item.name
        }
    }
}
