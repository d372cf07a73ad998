package com.melmemex.utils;

/**
 * Debounce: a second click on the same button within 500 ms is a fast double click.
 */
public class ButtonUtils {
    private static final long DIFF = 500;
    private static long lastClickTime;
    private static int lastButtonId = -1;

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1);
    }

    public static synchronized boolean isFastDoubleClick(int buttonId) {
        long time = System.currentTimeMillis();
        boolean fast = lastButtonId == buttonId && time - lastClickTime >= 0 && time - lastClickTime < DIFF;
        lastButtonId = buttonId;
        lastClickTime = time;
        return fast;
    }
}
