/*
 * Inflates the given layout into parent without attaching it, and lets subclasses fill that view
 * for each item through bind.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

open class BaseViewHolder<T>(val context: Context, resId: Int, parent: ViewGroup) {
    val view: View = LayoutInflater.from(context).inflate(resId, parent, false)

    open fun bind(item: T, position: Int) {

    }

}
