package com.melmemex.http;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A JSON request body. Builder drops null values, so fields left null are not sent.
 */
public class JsonBody extends RequestBody {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final RequestBody body;

    public JsonBody(String json) {
        body = RequestBody.create(JSON, json);
    }

    @Override
    public MediaType contentType() {
        return JSON;
    }

    @Override
    public long contentLength() throws java.io.IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(okio.BufferedSink sink) throws java.io.IOException {
        body.writeTo(sink);
    }

    public static class Builder {
        private final Map<String, Object> map = new LinkedHashMap<>();

        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, value);
            }
            return this;
        }

        public JsonBody build() {
            return new JsonBody(new Gson().toJson(map));
        }
    }
}
