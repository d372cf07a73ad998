/*
 * Stand-in for Umeng share (com.umeng.umsdk:share-core, not served): a share goes to the chosen
 * platform's app through Android's share intent (ACTION_SEND). Only the members the app calls.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    /**
     * Whether the platform's app is installed.
     */
    public boolean isInstall(android.app.Activity activity, SHARE_MEDIA media) {
        try {
            activity.getPackageManager().getPackageInfo(media.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void release() {
    }
}
