package com.melmemex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops the picture to the target size with rounded corners, inset by margin, inside a border.
 */
public class BorderRoundTransformation extends BitmapTransformation {
    private final int radius;
    private final int margin;
    private final int borderColor;
    private final int borderWidth;

    public BorderRoundTransformation(Context context, int radius, int margin, int borderColor, int borderWidth) {
        this.radius = radius;
        this.margin = margin;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float inset = margin + borderWidth / 2f;
        RectF rect = new RectF(inset, inset, outWidth - inset, outHeight - inset);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            canvas.drawRoundRect(rect, radius, radius, border);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("BorderRound" + radius + "," + margin + "," + borderColor + "," + borderWidth)
                .getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BorderRoundTransformation && ((BorderRoundTransformation) o).radius == radius
                && ((BorderRoundTransformation) o).margin == margin
                && ((BorderRoundTransformation) o).borderColor == borderColor
                && ((BorderRoundTransformation) o).borderWidth == borderWidth;
    }

    @Override
    public int hashCode() {
        return ("BorderRound" + radius + "," + margin + "," + borderColor + "," + borderWidth).hashCode();
    }
}
