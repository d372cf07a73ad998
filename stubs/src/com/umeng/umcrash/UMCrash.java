/*
 * Stand-in for the Umeng SDK (com.umeng.umsdk common and apm): its jar is Java 7 bytecode without
 * stack map frames, which a JVM refuses to load, so it cannot run under Robolectric. Analytics is
 * not rebuilt: this keeps what the app reports in memory and in the log. Only the members the app
 * calls.
 */
package com.umeng.umcrash;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMCrash {
    private static final List<String> LOGS = Collections.synchronizedList(new ArrayList<>());

    /** Records a caught error with its type tag. */
    public static void generateCustomLog(Throwable throwable, String type) {
        String entry = type + ": " + Log.getStackTraceString(throwable);
        LOGS.add(entry);
        Log.w("UMCrash", entry);
    }

    public static List<String> getCustomLogs() {
        return new ArrayList<>(LOGS);
    }
}
