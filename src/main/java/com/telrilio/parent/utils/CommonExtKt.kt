/*
 * Sets up a RecyclerView in one call and returns it for chaining.
 */
@file:JvmName("CommonExtKt")

package com.telrilio.parent.utils

import androidx.recyclerview.widget.RecyclerView

/**
 * desc   :   RecyclerView Extend
 */


fun RecyclerView.init(layoutManger: RecyclerView.LayoutManager, bindAdapter: RecyclerView.Adapter<*>, isScroll: Boolean = true): RecyclerView {
    layoutManager = layoutManger
    // A fixed size lets the RecyclerView skip measuring itself again when the adapter's contents
    // change.
    setHasFixedSize(true)
    adapter = bindAdapter
    isNestedScrollingEnabled = isScroll
    return this
}
