package com.melmemex.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing between items: [Hspace] between columns (or the items of a horizontal list), [Vspace]
 * between rows. [Align] 1 also puts the spacing around the outer edges; 0 only between items.
 */
class BaseItemDecoration(
    private val Hspace: Int = 0,
    private val Vspace: Int = 0,
    private val Align: Int = 0
) : RecyclerView.ItemDecoration() {

    constructor(space: Int) : this(space, space, 0)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val edge = Align != 0
        when (val lm = parent.layoutManager) {
            is GridLayoutManager -> {
                val spanCount = lm.spanCount
                val column = position % spanCount
                if (edge) {
                    outRect.left = Hspace - column * Hspace / spanCount
                    outRect.right = (column + 1) * Hspace / spanCount
                    outRect.top = if (position < spanCount) Vspace else 0
                    outRect.bottom = Vspace
                } else {
                    outRect.left = column * Hspace / spanCount
                    outRect.right = Hspace - (column + 1) * Hspace / spanCount
                    outRect.top = if (position < spanCount) 0 else Vspace
                }
            }
            is LinearLayoutManager -> {
                val first = position == 0
                if (lm.orientation == RecyclerView.HORIZONTAL) {
                    outRect.left = if (first && !edge) 0 else Hspace
                    if (edge && position == state.itemCount - 1) outRect.right = Hspace
                } else {
                    outRect.top = if (first && !edge) 0 else Vspace
                    if (edge && position == state.itemCount - 1) outRect.bottom = Vspace
                }
            }
        }
    }
}
