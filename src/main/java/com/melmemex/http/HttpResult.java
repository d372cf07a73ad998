package com.melmemex.http;

import com.google.gson.annotations.SerializedName;

/**
 * The server's envelope: code 200 is success, data holds the result.
 */
public class HttpResult<T> {
    private int code;
    private String message;
    @SerializedName("data")
    private T result;

    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
