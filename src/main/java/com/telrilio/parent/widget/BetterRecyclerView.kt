/*
 * A RecyclerView that does not intercept drags running mainly across its own scroll axis, so a
 * nested child that scrolls the other way receives them.
 */
package com.telrilio.parent.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * 嵌套在另一个滚动方向的列表里时, 只拦截沿自己方向的滑动, 斜向滑动交给子列表。
 */
class BetterRecyclerView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

    // The platform distance a finger must move before the gesture counts as a drag.
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The down position is saved for each gesture, so later moves are measured from
                // where the gesture began.
                downX = e.x
                downY = e.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(e.x - downX)
                val dy = abs(e.y - downY)
                val lm = layoutManager ?: return super.onInterceptTouchEvent(e)
                // A vertical list lets go once the vertical movement passes the slop and is no
                // larger than the horizontal; e.g. dx 40 and dy 30 with slop 16 return false.
                if (lm.canScrollVertically() && dy > touchSlop && dy <= dx) return false
                // The horizontal case is the mirror image: a horizontal list lets go of drags that
                // are at least as tall as they are wide.
                if (lm.canScrollHorizontally() && dx > touchSlop && dx <= dy) return false
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
