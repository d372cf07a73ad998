package com.melmemex;

public interface LoadMoreListener {
    void onLoadMore(int page);
}
