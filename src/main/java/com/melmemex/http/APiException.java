package com.melmemex.http;

/**
 * A response whose envelope is not a success.
 */
public class APiException extends Exception {
    private final int code;

    public APiException(HttpResult result) {
        this(result.getCode(), result.getMessage());
    }

    public APiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
