package com.melmemex;

public interface OnRetryListener {
    void onRetry();
}
