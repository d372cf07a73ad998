/*
 * Stand-in for the Qiniu upload SDK (see storage.UploadManager): how one upload ended.
 */
package com.qiniu.android.http;

/**
 * Keeps only the status code and error text, fewer fields than the SDK's own class.
 */
public final class ResponseInfo {
    public static final int CANCELLED = -2;
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    public boolean isCancelled() {
        return statusCode == CANCELLED;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
