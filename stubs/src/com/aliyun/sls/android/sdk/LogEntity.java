/*
 * Stand-in for the Aliyun SLS log SDK (com.aliyun.sls.android.sdk, not served). LOGClient posts
 * each log group as JSON with OkHttp to the endpoint that the app gives; a failed post is kept in
 * a small SQLite cache (SLSDatabaseManager) to be posted again. Only the members the app calls.
 */
package com.aliyun.sls.android.sdk;

public class LogEntity {
    private final long id;
    private final String jsonString;

    public LogEntity(long id, String jsonString) {
        this.id = id;
        this.jsonString = jsonString;
    }

    public long getId() {
        return id;
    }

    public String getJsonString() {
        return jsonString;
    }
}
