/*
 * Row holder for extension entities: the given layout is wrapped by wrapLayoutWithTitle, then each
 * bind sets the title text and an optional icon. The more view, when the wrapped layout has one,
 * is registered for child clicks.
 */
package com.telrilio.parent.module.extension.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telrilio.parent.module.extension.bean.ExtensionEntity
import com.telrilio.parent.myx.R
import com.melmemex.widget.BaseViewHolder
import com.telrilio.parent.module.common.wrapLayoutWithTitle

open class WrapTitledViewHolder(resId: Int, parent: ViewGroup) :
    BaseViewHolder<ExtensionEntity>(wrapLayoutWithTitle(resId, parent, false)) {
    /**
     * Both views are nullable because the layout may lack them; every use goes through a null
     * check.
     */
    private var tv_title: TextView? = null
    private var tv_more: TextView? = null

    override fun init(context: Context) {
        super.init(context)
        tv_title = itemView.findViewById(R.id.tv_title)
        tv_more = itemView.findViewById(R.id.tv_more)
        // Only a more view that exists is registered, so layouts without one report no child
        // click.
        tv_more?.let {
            addOnChildItemClickListener(it)
        }
    }

    override fun bind(item: ExtensionEntity, position: Int) {
        super.bind(item, position)
        tv_title?.text = item.title
        // The icon is cleared when no resource id is given; it goes left of the title at
        // intrinsic size.
        if (item.drawableResId != null) {
            // The null check just above guarantees the id is present here.
            val drawable = ContextCompat.getDrawable(context, item.drawableResId!!)
            tv_title?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            tv_title?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }
}
