/*
 * On any broadcast, brings this app's task to the foreground if one is running, and otherwise
 * launches SplashActivity in a new task.
 */
package com.telrilio.parent.music;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrilio.parent.module.common.SplashActivity;

import java.util.List;

public class BackgroundToFrontReceiver extends BroadcastReceiver {

    public static final String ACTION_BRING_TO_FRONT = "com.telrilio.parent.BackgroundToFrontReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 tasks and moves the first one whose top activity belongs to this
        // package, then returns so the splash screen is not also started.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo: taskInfos) {
            if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                am.moveTaskToFront(taskInfo.id, 0);
                return;
            }
        }
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed because the start comes from a receiver context, not an activity.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(notificationIntent);
    }
}
