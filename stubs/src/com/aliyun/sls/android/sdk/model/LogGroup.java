/*
 * Stand-in for the Aliyun SLS log SDK (com.aliyun.sls.android.sdk, not served). LOGClient posts
 * each log group as JSON with OkHttp to the endpoint that the app gives; a failed post is kept in
 * a small SQLite cache (SLSDatabaseManager) to be posted again. Only the members the app calls.
 */
package com.aliyun.sls.android.sdk.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogGroup {
    private final String topic;
    private final String source;
    private final List<Log> logs = new ArrayList<>();

    public LogGroup(String topic, String source) {
        this.topic = topic;
        this.source = source;
    }

    public void PutLog(Log log) {
        logs.add(log);
    }

    public String LogGroupToJsonString() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("__topic__", topic);
        json.put("__source__", source);
        List<Map<String, String>> list = new ArrayList<>();
        for (Log log : logs) {
            list.add(log.contents);
        }
        json.put("__logs__", list);
        return new Gson().toJson(json);
    }
}
