/*
 * Swipe layout that decides, for each gesture, whether its parent may intercept touches. It blocks
 * parent interception on touch down and on mostly vertical moves. It allows interception again on
 * horizontal moves, but only until a vertical move has happened in that gesture. Up and cancel
 * allow interception and clear the flag.
 */
package com.telrilio.parent.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.melmemex.widget.SwipeLayout

/**
 * 优化处理 影响左右滑动体验
 */
class BetterSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeLayout(context, attrs) {

    private var startX: Int = 0
    private var startY: Int = 0

    /**
     * Stays true for the rest of the gesture, so later horizontal moves keep the parent blocked.
     */
    private var beginScrolll = false  //是否已开始上下滑动

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {

                val ex = ev.x
                val ey = ev.y
                // Distances are measured from the down point, not the previous move. With moves at
                // dx 5, dy 20, then dx 30, dy 10, the first blocks the parent and sets the flag,
                // and the second leaves it blocked. Equal distances count as vertical.
                val disX = Math.abs(ex.toInt() - startX)
                val disY = Math.abs(ey.toInt() - startY)

                if (disX > disY) {  //左右滑动

                    if (beginScrolll == false) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                } else {
                    beginScrolll = true
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                beginScrolll = false
            }
            MotionEvent.ACTION_UP -> {

                parent.requestDisallowInterceptTouchEvent(false)
                beginScrolll = false
            }

            MotionEvent.ACTION_DOWN -> {
                startX = ev.getX().toInt()
                startY = ev.getY().toInt()
                parent.requestDisallowInterceptTouchEvent(true)
            }


        }

        return super.dispatchTouchEvent(ev)

    }

}
