/*
 * Stand-in for JLog (com.jiongbull:jlog, not served): hands every call on to android.util.Log.
 */
package com.jiongbull.jlog;

import android.content.Context;
import android.util.Log;

public class JLog {
    private static final String DEFAULT_TAG = "JLog";
    private static final Settings SETTINGS = new Settings();

    public static class Settings {
        private boolean debug = true;

        public Settings setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }

    /**
     * The context is ignored and logs only reach logcat in this stub, unlike JLog, which can also
     * write them to files set up through its Settings.
     */
    public static Settings init(Context context) {
        return SETTINGS;
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void d(String tag, String msg) {
        if (SETTINGS.debug) Log.d(tag, text(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, text(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
