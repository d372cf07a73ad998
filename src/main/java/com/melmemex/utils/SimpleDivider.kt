package com.melmemex.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A gap of [size] px between the items of a list, along its orientation. [isVerOrHor] also puts
 * the gap before the first item, [isFillLastLine] after the last one.
 */
class SimpleDivider @JvmOverloads constructor(
    private val size: Int,
    private val isVerOrHor: Boolean = true,
    private val isFillLastLine: Boolean = true
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val before = if (position == 0) (if (isVerOrHor) size else 0) else size
        val after = if (position == state.itemCount - 1 && isFillLastLine) size else 0
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
        if (horizontal) {
            outRect.left = before
            outRect.right = after
        } else {
            outRect.top = before
            outRect.bottom = after
        }
    }
}
