/*
 * Stand-in for the Umeng SDK (com.umeng.umsdk common and apm): its jar is Java 7 bytecode without
 * stack map frames, which a JVM refuses to load, so it cannot run under Robolectric. Analytics is
 * not rebuilt: this keeps what the app reports in memory and in the log. Only the members the app
 * calls.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static PageMode pageMode = PageMode.AUTO;
    private static String profile;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onProfileSignIn(String userId) {
        profile = userId;
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** The events reported so far, oldest first. */
    public static List<String> getEvents() {
        return new ArrayList<>(EVENTS);
    }
}
