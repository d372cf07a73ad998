package com.melmemex.utils

import android.content.Context
import android.view.View

/**
 * The forms of the view helpers that take the view as an argument (null is ignored).
 */
fun switchVisible(view: View?, isShow: Boolean) {
    view?.switchVisible(isShow)
}

fun changeVisible(view: View?, isShow: Boolean) {
    view?.changeVisible(isShow)
}

fun getStatusBarHeight(context: Context): Int = context.statusBarHeight
