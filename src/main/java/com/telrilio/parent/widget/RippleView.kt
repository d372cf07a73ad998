/*
 * Draws an expanding, fading ring centred in the view while showRipple(true) is in effect. Each
 * onDraw paints a filled circle of the current radius, erases the inner circle of startRadius
 * inside an offscreen layer, grows radius by one pixel and invalidates, so frames keep chaining
 * until showRipple(false).
 */
package com.telrilio.parent.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import com.telrilio.parent.R

class RippleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val startRadius: Float

    private var showRipple = false
    private val paint = Paint()
    private var porterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#FFE8A6")
        startRadius = context.applicationContext.resources.getDimension(R.dimen.today_plan_item_width) / 2
    }

    /**
     * Declared after init so it sees the startRadius set there, because Kotlin runs initializers
     * and init blocks in textual order.
     */
    private var radius = startRadius
    fun showRipple(showRipple: Boolean) {
        this.showRipple = showRipple
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) {
            return
        }

        if (showRipple) {
            val rIncrease = width / 2 - startRadius
            // Alpha falls linearly from 255 at startRadius to 0 at the edge; for example, width
            // 200 and startRadius 60 give rIncrease 40, so radius 80 draws with alpha 127.
            val alpha = 255 * (1 - (radius - startRadius) / rIncrease)
            paint.alpha = alpha.toInt()
            val centerX = width / 2f
            val centerY = height / 2f
            // The CLEAR pass erases pixels only within this layer, leaving whatever lies under the
            // view intact.
            val saveLayer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            canvas.drawCircle(centerX, centerY, radius, paint)
            // Clear the inner circle so only the ring remains
            paint.xfermode = porterDuffXfermode
            canvas.drawCircle(centerX, centerY, startRadius, paint)
            paint.xfermode = null
            canvas.restoreToCount(saveLayer)
            radius += 1f
            if (radius > width / 2) {
                radius = startRadius
            }
            invalidate()
        }
    }

}
