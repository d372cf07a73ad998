package com.telrilio.parent.widget.bottomnav

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 凸起标签选中时的动画: 一个圆形底从小变大。
 */
class TabAnimView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFFFE8C2") }
    private var fraction = 0f
    private var animator: ValueAnimator? = null

    fun startAnim() {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun resetAnim() {
        animator?.cancel()
        fraction = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (fraction <= 0f) return
        val radius = minOf(width, height) / 2f * fraction
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }
}
