/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): a tab strip whose
 * titles and indicator come from a CommonNavigatorAdapter and follow a ViewPager. Only the members
 * the app calls, and what they need.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A rounded line under the selected title that slides with the pages. */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private float yOffset;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Integer> colors = new ArrayList<>();
    private List<PositionData> positions = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    private float[] edges(PositionData data) {
        if (mode == MODE_EXACTLY) {
            float center = data.horizontalCenter();
            return new float[]{center - lineWidth / 2, center + lineWidth / 2};
        }
        // MODE_WRAP_CONTENT falls through to the title's full edges here, just like
        // MODE_MATCH_EDGE; the library's indicator uses the bounds of the title's content instead.
        return new float[]{data.mLeft, data.mRight};
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions.isEmpty()) return;
        PositionData current = positions.get(Math.min(position, positions.size() - 1));
        PositionData next = positions.get(Math.min(position + 1, positions.size() - 1));
        float[] a = edges(current);
        float[] b = edges(next);
        rect.left = a[0] + (b[0] - a[0]) * startInterpolator.getInterpolation(positionOffset);
        rect.right = a[1] + (b[1] - a[1]) * endInterpolator.getInterpolation(positionOffset);
        rect.bottom = getHeight() - yOffset;
        rect.top = rect.bottom - lineHeight;
        // The colour jumps to one fixed colour per position; the library's indicator blends from
        // the current to the next colour by positionOffset.
        if (!colors.isEmpty()) paint.setColor(colors.get(position % colors.size()));
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        onPageScrolled(position, 0, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public float getLineHeight() { return lineHeight; }
    public void setLineHeight(float lineHeight) { this.lineHeight = lineHeight; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    public float getRoundRadius() { return roundRadius; }
    public void setRoundRadius(float roundRadius) { this.roundRadius = roundRadius; }
    public float getYOffset() { return yOffset; }
    public void setYOffset(float yOffset) { this.yOffset = yOffset; }
    public Interpolator getStartInterpolator() { return startInterpolator; }
    public void setStartInterpolator(Interpolator interpolator) { startInterpolator = interpolator; }
    public Interpolator getEndInterpolator() { return endInterpolator; }
    public void setEndInterpolator(Interpolator interpolator) { endInterpolator = interpolator; }
}
