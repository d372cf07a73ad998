package com.telrilio.parent.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * 文字和左右图标作为一个整体水平居中的 TextView(如"更多 >")。
 */
class DrawableCenterTextView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }

    override fun onDraw(canvas: Canvas) {
        val drawables = compoundDrawables
        val left = drawables[0]
        val right = drawables[2]
        val textWidth = paint.measureText(text.toString())
        var contentWidth = textWidth
        if (left != null) contentWidth += left.intrinsicWidth + compoundDrawablePadding
        if (right != null) contentWidth += right.intrinsicWidth + compoundDrawablePadding
        val available = width - paddingLeft - paddingRight
        canvas.save()
        canvas.translate(((available - contentWidth) / 2).coerceAtLeast(0f), 0f)
        super.onDraw(canvas)
        canvas.restore()
    }
}
