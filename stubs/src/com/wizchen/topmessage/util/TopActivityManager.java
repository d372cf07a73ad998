/*
 * Stand-in for TopMessage's TopActivityManager (com.wizchen.topmessage, not served): keeps the
 * activity on top, for TopMessageManager.
 */
package com.wizchen.topmessage.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class TopActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final TopActivityManager INSTANCE = new TopActivityManager();
    private WeakReference<Activity> current;

    public static TopActivityManager getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (getCurrentActivity() == activity) {
            current = null;
        }
    }
}
