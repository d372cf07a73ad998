/*
 * Card view holder built from a layout resource or a ready View. init and bind only delegate to
 * BaseViewHolder, giving card holders one shared base type.
 */
package com.telrilio.parent.module.common

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.telrilio.parent.module.common.bean.CardEntity
import com.melmemex.widget.BaseViewHolder

open class BaseCardViewHolder:BaseViewHolder<CardEntity>{
    constructor(resId: Int, parent: ViewGroup?) : super(resId, parent)
    constructor(view: View) : super(view)

    override fun init(context: Context) {
        super.init(context)
    }

    override fun bind(item: CardEntity, position: Int) {
        super.bind(item, position)
    }
}
