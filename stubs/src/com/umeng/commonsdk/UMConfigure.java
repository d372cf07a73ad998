/*
 * Stand-in for the Umeng SDK (com.umeng.umsdk common and apm): its jar is Java 7 bytecode without
 * stack map frames, which a JVM refuses to load, so it cannot run under Robolectric. Analytics is
 * not rebuilt: this keeps what the app reports in memory and in the log. Only the members the app
 * calls.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;
    static volatile boolean initialized;
    static boolean logEnabled;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
        if (logEnabled) Log.i("UMConfigure", "init " + channel);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
