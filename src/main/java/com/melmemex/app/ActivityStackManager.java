package com.melmemex.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, in the order they were created.
 */
public class ActivityStackManager {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity still on the stack.
     */
    public synchronized void clear() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
