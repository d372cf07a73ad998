/*
 * Stand-in for TopMessage's TopMessageManager (com.wizchen.topmessage, not served): removes a
 * message bar shown at the top of an activity (a view tagged "top_message" in its decor view).
 */
package com.wizchen.topmessage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class TopMessageManager {
    public static final String TAG = "top_message";

    public static void hideMessage(Activity activity) {
        if (activity == null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View message = decor.findViewWithTag(TAG);
        if (message != null && message.getParent() instanceof ViewGroup) {
            ((ViewGroup) message.getParent()).removeView(message);
        }
    }
}
