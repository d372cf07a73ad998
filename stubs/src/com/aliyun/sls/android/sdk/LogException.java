/*
 * Stand-in for the Aliyun SLS log SDK (com.aliyun.sls.android.sdk, not served). LOGClient posts
 * each log group as JSON with OkHttp to the endpoint that the app gives; a failed post is kept in
 * a small SQLite cache (SLSDatabaseManager) to be posted again. Only the members the app calls.
 */
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {
    private final String errorCode;
    private final int responseCode;

    public LogException(String errorCode, String message, int responseCode) {
        super(message);
        this.errorCode = errorCode;
        this.responseCode = responseCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
