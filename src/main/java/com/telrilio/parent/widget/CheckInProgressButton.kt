package com.telrilio.parent.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * 月测打卡按钮: 显示已打卡数/总数, 底色按进度填充; 选中(可打卡)时为主题色, 否则为灰色。
 */
class CheckInProgressButton @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFE6E6E6") }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var done = 0
    private var total = 0

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        updateText()
    }

    /**
     * pending: 还未打卡的视频数; total: 视频总数。
     */
    fun setProgress(pending: Int, total: Int) {
        this.total = total
        done = (total - pending).coerceIn(0, total.coerceAtLeast(0))
        updateText()
        invalidate()
    }

    private fun updateText() {
        text = if (total > 0) "去打卡 $done/$total" else "去打卡"
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint)
        progressPaint.color = if (isSelected) Color.parseColor("#FFFF8A00") else Color.parseColor("#FFAAAAAA")
        val fraction = if (total > 0) done.toFloat() / total else 0f
        rect.set(0f, 0f, width * fraction.coerceAtLeast(if (isSelected) 1f else 0f), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, progressPaint)
        super.onDraw(canvas)
    }
}
