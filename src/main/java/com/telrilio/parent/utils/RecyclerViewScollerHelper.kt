/*
 * Singleton offering a smooth-scroll entry point for a RecyclerView and a target position.
 */
package com.telrilio.parent.utils

import androidx.recyclerview.widget.RecyclerView

object RecyclerViewScollerHelper {
    fun smoothMoveToPosition(recyclerView: RecyclerView, targetPosition: Int) {
    }

}
