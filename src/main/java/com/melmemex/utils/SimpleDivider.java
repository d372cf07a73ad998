package com.melmemex.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of the given height between rows; showTop and showBottom add it before the first row and
 * after the last.
 */
public class SimpleDivider extends RecyclerView.ItemDecoration {
    private final int height;
    private final boolean showTop;
    private final boolean showBottom;

    public SimpleDivider(int height, boolean showTop, boolean showBottom) {
        this.height = height;
        this.showTop = showTop;
        this.showBottom = showBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        outRect.top = position == 0 ? (showTop ? height : 0) : height;
        outRect.bottom = position == count - 1 && showBottom ? height : 0;
    }
}
