/*
 * Holds an empty-state icon resource, message text and optional vertical offset.
 */
package com.melmemex

data class EmptyIcon(val iconRes: Int = 0, val message:String?,val offsetY:Int? = null)
