package com.melmemex.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal spinner with an optional message.
 */
public class ProgressDialog {
    private final Dialog dialog;

    private ProgressDialog(Builder builder) {
        dialog = new Dialog(builder.context);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * builder.context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(builder.context));
        TextView text = new TextView(builder.context);
        text.setText(builder.message);
        text.setVisibility(TextUtils.isEmpty(builder.message) ? View.GONE : View.VISIBLE);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static class Builder {
        private final Context context;
        private String message;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialog build() {
            return new ProgressDialog(this);
        }
    }
}
