/*
 * Small View extensions toggle visibility, set a background color and trim text. A helper inserts
 * a colored spacer, as tall as the status bar, at the top of a LinearLayout. The spacer's height
 * comes from statusBarHeight in DisplayUtil.
 */
package com.melmemex.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.melmemex.statusbar.StatusBarCompat

/**
 * Hides with GONE, so the view also gives up its layout space; each branch writes visibility only
 * when the value would change.
 */
fun View.switchVisible(isShow: Boolean) {
    if (isShow) {
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
    } else {
        if (visibility != View.GONE) {
            visibility = View.GONE
        }
    }
}

/**
 * Works like switchVisible but hides with INVISIBLE, so the view keeps its space in the layout.
 */
fun View.changeVisible(isShow: Boolean) {
    if (isShow) {
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
    } else {
        if (visibility != View.INVISIBLE) {
            visibility = View.INVISIBLE
        }
    }
}

fun View.changeBackgroundColor(color:Int){
    var bg = background
    // An existing ColorDrawable is recolored in place, and any other or missing background is
    // replaced by a new ColorDrawable; either one is then set back on the view.
    if(bg != null && bg is ColorDrawable){
        bg.color = color
    }else{
        bg = ColorDrawable(color)
    }
    ViewCompat.setBackground(this,bg)
}

fun View.changeBackgroundColorRes(@ColorRes colorRes:Int){
    changeBackgroundColor(ContextCompat.getColor(context,colorRes))
}


fun TextView.trimText():String = text.toString().trim()


/**
 * 在顶部添加状态栏占位视图
 * @param color 初始状态下的背景颜色
 * @param isStatusBar Boolean 是否状态栏
 */
fun LinearLayout.addStatusBarView(
    @ColorInt color: Int = 0,
    isStatusBar: Boolean = true
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        val statusBarView = View(context)
        //如果是状态栏，判断手机是否支持深色状态栏模式，支持则使用传入颜色，否则使用黑色
        //如果不是状态栏，直接使用传入颜色
        if (isStatusBar) {
            if (StatusBarCompat.isSupportDarkMode()) {
                statusBarView.setBackgroundColor(color)
            } else {
                statusBarView.setBackgroundColor(Color.BLACK)
            }
        } else {
            statusBarView.setBackgroundColor(color)
        }
        val height = context.statusBarHeight
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            height
        )
        statusBarView.layoutParams = layoutParams
        // Index 0 puts the spacer above every existing child.
        addView(statusBarView, 0)
    }
}
