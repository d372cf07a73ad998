package com.melmemex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * One toast at a time: a new message replaces the one showing.
 */
public class ToastUtil {
    private static Context appContext;
    private static Toast toast;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void toast(Context context, String message) {
        Context ctx = context != null ? context.getApplicationContext() : appContext;
        if (ctx == null || TextUtils.isEmpty(message)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void toast(Context context, @StringRes int resId) {
        Context ctx = context != null ? context : appContext;
        if (ctx != null) {
            toast(ctx, ctx.getString(resId));
        }
    }
}
