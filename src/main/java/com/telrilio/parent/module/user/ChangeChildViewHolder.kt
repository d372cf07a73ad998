/*
 * Binds one Child row. It looks up its three views once in init, and on each bind shows the
 * organization and campus plus the Chinese name, marking the row selected when its id matches the
 * given child.
 */
package com.telrilio.parent.module.user

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telrilio.parent.R
import com.telrilio.parent.module.user.bean.Child
import com.melmemex.widget.BaseViewHolder

class ChangeChildViewHolder(resId: Int, parent: ViewGroup?) : BaseViewHolder<Child>(resId, parent) {
    /**
     * These views must be assigned in init before bind runs, or reading them throws.
     */
    private lateinit var tv_child_name: TextView
    private lateinit var tv_school: TextView
    private lateinit var layout_child: View

    override fun init(context: Context?) {
        super.init(context)
        tv_school = itemView.findViewById(R.id.tv_school)
        tv_child_name = itemView.findViewById(R.id.tv_child_name)
        layout_child = itemView.findViewById(R.id.layout_child)
    }

    fun bind(item: Child, position: Int, selectChild: Child?) {
        super.bind(item, position)
        // Joined with a hyphen, so organization A and campus B are shown as "A-B".
        tv_school.text = "${item.organizationName}-${item.campusName}"
        tv_child_name.text = item.chineseName
        // A null selectChild leaves every row unselected, and matching compares ids, not object
        // identity.
        layout_child.isSelected = selectChild != null && selectChild.id == item.id
    }
}
