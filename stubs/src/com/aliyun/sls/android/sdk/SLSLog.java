/*
 * Stand-in for the Aliyun SLS log SDK (com.aliyun.sls.android.sdk, not served). LOGClient posts
 * each log group as JSON with OkHttp to the endpoint that the app gives; a failed post is kept in
 * a small SQLite cache (SLSDatabaseManager) to be posted again. Only the members the app calls.
 */
package com.aliyun.sls.android.sdk;

public class SLSLog {
    static boolean enabled = true;

    public static void disableLog() {
        enabled = false;
    }
}
