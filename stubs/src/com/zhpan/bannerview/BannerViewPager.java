/*
 * Stand-in for BannerViewPager (com.zhpan.bannerview, not served): a ViewPager2 banner with
 * looping, auto-play while its lifecycle is resumed, page clicks and a dot indicator. Only the
 * members the app calls.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T> extends FrameLayout {
    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    private static final long INTERVAL = 3000;
    private final ViewPager2 viewPager;
    private final Indicator indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    @SuppressWarnings("rawtypes")
    private BaseBannerAdapter adapter;
    private boolean canLoop = true;
    private boolean resumed = true;
    private OnPageClickListener onPageClickListener;
    private int revealWidth;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getListSize() > 1 && resumed) {
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(next < adapter.getItemCount() ? next : 0, next < adapter.getItemCount());
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new Indicator(context);
        int height = (int) (16 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        lp.gravity = android.view.Gravity.BOTTOM;
        addView(indicator, lp);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (adapter != null) indicator.select(adapter.realPosition(position));
            }
        });
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    /** 1..4 are the library's slide styles; every style here draws plain dots. */
    public BannerViewPager<T> setIndicatorSlideMode(int mode) {
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        indicator.normalColor = normalColor;
        indicator.checkedColor = checkedColor;
        indicator.invalidate();
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderRadius(int normalRadius, int checkedRadius) {
        indicator.normalRadius = normalRadius;
        indicator.checkedRadius = checkedRadius;
        indicator.invalidate();
        return this;
    }

    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                resumed = true;
                startLoop();
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                resumed = false;
                handler.removeCallbacks(autoPlay);
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                handler.removeCallbacks(autoPlay);
            }
        });
        return this;
    }

    public BannerViewPager<T> setPageMargin(int pageMargin) {
        viewPager.setPageTransformer(new MarginPageTransformer(pageMargin));
        return this;
    }

    /** The neighbouring pages show this much on each side. */
    public BannerViewPager<T> setRevealWidth(int revealWidth) {
        this.revealWidth = revealWidth;
        View child = viewPager.getChildAt(0);
        if (child instanceof RecyclerView) {
            child.setPadding(revealWidth, 0, revealWidth, 0);
            ((RecyclerView) child).setClipToPadding(false);
        }
        return this;
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        viewPager.registerOnPageChangeCallback(callback);
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        onPageClickListener = listener;
        if (adapter != null) adapter.pageClickListener = listener;
        return this;
    }

    @SuppressWarnings("rawtypes")
    public BannerViewPager<T> setAdapter(BaseBannerAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> getData() {
        return adapter == null ? null : (List<T>) adapter.getData();
    }

    public int getCurrentItem() {
        return adapter == null ? 0 : adapter.realPosition(viewPager.getCurrentItem());
    }

    /** Shows the pages of this list, starting with the first. */
    @SuppressWarnings("unchecked")
    public void create(List<T> data) {
        if (adapter == null) throw new IllegalStateException("setAdapter before create");
        adapter.isCanLoop = canLoop;
        adapter.pageClickListener = onPageClickListener;
        adapter.setData(data);
        viewPager.setAdapter(adapter);
        int start = 0;
        if (adapter.isCanLoop && adapter.getListSize() > 1) {
            start = BaseBannerAdapter.MAX_VALUE / 2 - (BaseBannerAdapter.MAX_VALUE / 2) % adapter.getListSize();
        }
        viewPager.setCurrentItem(start, false);
        indicator.count = adapter.getListSize();
        indicator.select(0);
        startLoop();
    }

    private void startLoop() {
        handler.removeCallbacks(autoPlay);
        // Auto-play in this stub follows canLoop at a fixed 3000 ms, with no switch of its own.
        // The library turns auto-play on and off through a separate setAutoPlay and lets the
        // interval be set.
        if (canLoop) handler.postDelayed(autoPlay, INTERVAL);
    }

    private static class Indicator extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int count;
        int selected;
        int normalColor = 0x4D000000;
        int checkedColor = 0xFFFFFFFF;
        int normalRadius = 6;
        int checkedRadius = 6;

        Indicator(Context context) {
            super(context);
        }

        void select(int position) {
            selected = position;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (count <= 1) return;
            float gap = Math.max(normalRadius, checkedRadius) * 3f;
            float start = (getWidth() - gap * (count - 1)) / 2f;
            for (int i = 0; i < count; i++) {
                paint.setColor(i == selected ? checkedColor : normalColor);
                canvas.drawCircle(start + gap * i, getHeight() / 2f, (i == selected ? checkedRadius : normalRadius) / 2f, paint);
            }
        }
    }
}
