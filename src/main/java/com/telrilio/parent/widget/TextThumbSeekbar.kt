package com.telrilio.parent.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * 滑块上显示文字(如播放进度 "01:20/05:00")的进度条。
 */
class TextThumbSeekbar @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle)
    : AppCompatSeekBar(context, attrs, defStyleAttr) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 10 * resources.displayMetrics.scaledDensity
    }

    var thumbText: String? = null
        private set

    fun setProgress(progress: Int, text: String?) {
        thumbText = text
        setProgress(progress)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = thumbText ?: return
        val bounds = thumb?.bounds ?: return
        val x = paddingLeft - thumbOffset + bounds.exactCenterX()
        val y = paddingTop + bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, x, y, textPaint)
    }
}
