package com.melmemex.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between items: `horizontal` between columns (or between the items of a horizontal
 * list), `vertical` between rows, and `edge` before the first row.
 */
public class BaseItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;
    private final int edge;

    public BaseItemDecoration(int horizontal) {
        this(horizontal, 0, 0);
    }

    public BaseItemDecoration(int horizontal, int vertical, int edge) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.edge = edge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) lm).getSpanCount();
            int column = position % spanCount;
            outRect.left = column * horizontal / spanCount;
            outRect.right = horizontal - (column + 1) * horizontal / spanCount;
            outRect.top = position < spanCount ? edge : vertical;
        } else if (position > 0) {
            outRect.left = horizontal;
            outRect.top = vertical;
        } else {
            outRect.top = edge;
        }
    }
}
