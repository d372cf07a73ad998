/*
 * Lays out a horizontal row of plan items and draws a bar across each gap, coloured by whether the
 * step at that index is finished. getItemOffsets writes divideWidth from the parent width, and
 * onDraw reads it, so bars keep zero gap width until offsets have been computed. taskStepList is
 * assigned from outside; when it is null or shorter than the visible children, those bars use the
 * default colour.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrilio.parent.R
import com.telrilio.parent.module.study.bean.TaskStep

class TodayPlanDivider(@Suppress("MemberVisibilityCanBePrivate") val context: Context) :
    RecyclerView.ItemDecoration() {

    var taskStepList: ArrayList<TaskStep>? = null

    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    /**
     * Bar thickness in pixels; the integer half, 12, places the bar around the item's vertical
     * midline.
     */
    private val divideHeight = 24
    private var divideWidth = 0
    private val passColor = ContextCompat.getColor(context, R.color.today_plan_pass)
    private val defaultColor = ContextCompat.getColor(context, R.color.today_plan_default)
    private val itemSize = context.resources.getDimension(R.dimen.today_plan_item_width)
    private val margin = context.resources.getDimension(R.dimen.today_plan_margin)
    private var borderWidth: Float = context.resources.getDimension(R.dimen.today_plan_border_width)

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // Draw a connecting bar between each child and the next one
        for (i in 0 until parent.childCount - 1) {
            val view = parent.getChildAt(i)
            // The bar starts half a border inside the child's right edge; with right 300, border 4
            // and divideWidth 50 it spans 298 to 350.
            val left = view.right - borderWidth / 2
            val right = left + divideWidth + borderWidth / 2
            val step = taskStepList?.getOrNull(i)
            val finish = step?.isFinished ?: false
            paint.color = if (finish) passColor else defaultColor
            // The top and bottom come from itemSize/2, measured from the canvas top rather than
            // from the child's top.
            c.drawRect(
                left,
                itemSize / 2 - divideHeight / 2,
                right,
                itemSize / 2 + divideHeight / 2,
                paint
            )
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager as? LinearLayoutManager
        layoutManager?.also {
            val position = parent.getChildAdapterPosition(view)
            val count = layoutManager.itemCount

            val parentWidth = parent.width
            // The two gaps share the width left after both margins and three items; for example,
            // width 1080, margin 40 and item 300 give (1080 − 80 − 900) / 2 = 50.
            divideWidth = ((parentWidth - margin * 2 - itemSize * 3) / 2).toInt()
            if (layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
                outRect.right = divideWidth
                // The first item gets the margin on its left and a gap on its right, and the last
                // gets the margin on its right; a single item takes the first branch.
                if (position == 0) {
                    outRect.left = margin.toInt()
                } else if (position == count - 1) {
                    outRect.right = margin.toInt()
                } else {
                    outRect.right = divideWidth
                }
            }
        }
    }
}
