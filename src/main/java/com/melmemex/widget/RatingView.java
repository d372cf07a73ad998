package com.melmemex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three stars; the first getStar() of them are filled.
 */
public class RatingView extends View {
    private static final int COUNT = 3;
    private final Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int star;

    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullPaint.setColor(Color.parseColor("#FFFFB300"));
        emptyPaint.setColor(Color.parseColor("#FFDDDDDD"));
    }

    public void setStar(int star) {
        this.star = Math.max(0, Math.min(COUNT, star));
        invalidate();
    }

    public int getStar() {
        return star;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * COUNT + size / 2 * (COUNT - 1), widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = getHeight();
        float gap = COUNT > 1 ? (getWidth() - size * COUNT) / (COUNT - 1) : 0;
        for (int i = 0; i < COUNT; i++) {
            float cx = i * (size + gap) + size / 2;
            float cy = size / 2;
            float outer = size / 2;
            float inner = outer * 0.45f;
            path.reset();
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = p % 2 == 0 ? outer : inner;
                float x = (float) (cx + r * Math.cos(angle));
                float y = (float) (cy + r * Math.sin(angle));
                if (p == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            path.close();
            canvas.drawPath(path, i < star ? fullPaint : emptyPaint);
        }
    }
}
