/*
 * Inflates the titled card frame and puts a content layout inside it. With needLoading the content
 * goes into the frame's EmptyView through setContentView; otherwise it is inflated directly into
 * the frame's FrameLayout. The outer frame is returned, not the content.
 */
@file:JvmName("CardAdapterKt")

package com.telrilio.parent.module.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.telrilio.parent.R
import com.melmemex.widget.EmptyView

fun wrapLayoutWithTitle(contentResId: Int, parent: ViewGroup, needLoading: Boolean): View {
    val inflater = LayoutInflater.from(parent.context)
    val view = inflater.inflate(if (needLoading) R.layout.item_index_card_empty else R.layout.item_index_card ,parent,false)
    if (needLoading){
        view.findViewById<EmptyView>(com.telrilio.parent.myx.R.id.emptyView).apply {
            setContentView(inflater.inflate(contentResId,this,false))
        }
    }else{
        inflater.inflate(contentResId,view.findViewById<FrameLayout>(R.id.frameLayout),true)
    }
    return view
}
