/*
 * Lists Child items in item_change_child rows and passes the current selectChild to every bind, so
 * the row whose id matches it is shown as selected.
 */
package com.telrilio.parent.module.user

import android.view.ViewGroup
import com.telrilio.parent.R
import com.telrilio.parent.module.user.bean.Child
import com.melmemex.widget.BaseRecyclerAdapter

class ChangeChildAdapter : BaseRecyclerAdapter<Child, ChangeChildViewHolder>() {
    /**
     * Changing this does not redraw anything by itself; rows pick it up only when they are bound
     * again.
     */
    var selectChild:Child ? = null
    override fun onViewHolderCreate(parent: ViewGroup?, viewType: Int): ChangeChildViewHolder {
        return ChangeChildViewHolder(R.layout.item_change_child, parent)
    }

    override fun onViewHolderBind(holder: ChangeChildViewHolder?, position: Int) {
        holder?.bind(getItem(position), position, selectChild)
    }
}
