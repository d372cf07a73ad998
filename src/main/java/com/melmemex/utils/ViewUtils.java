package com.melmemex.utils;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class ViewUtils {
    public static void switchVisible(View view, boolean show) {
        setVisibility(view, show ? View.VISIBLE : View.GONE);
    }

    public static void switchGone(View view, boolean show) {
        switchVisible(view, show);
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static AnimationDrawable getAnimationDrawable(ImageView imageView) {
        if (imageView == null) return null;
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
    }

    /**
     * Shows the string; the part in 《》 (the agreement's name) is a link that runs the listener.
     */
    public static void setSpan(TextView textView, @StringRes int resId, View.OnClickListener listener) {
        if (textView == null) return;
        String text = textView.getContext().getString(resId);
        SpannableString span = new SpannableString(text);
        int start = text.indexOf('《');
        int end = text.lastIndexOf('》');
        if (start < 0 || end < start) {
            start = 0;
            end = text.length() - 1;
        }
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF8A00"));
                ds.setUnderlineText(false);
            }
        }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }
}
