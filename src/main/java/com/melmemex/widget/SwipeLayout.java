package com.melmemex.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh layout.
 */
public class SwipeLayout extends SwipeRefreshLayout {
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeColors(0xFFFF8A00);
    }

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        onRefreshListener = listener;
        super.setOnRefreshListener(listener);
    }

    public SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        return onRefreshListener;
    }
}
