package com.melmemex;

public interface OnClickEmptyListener {
    void onClickEmpty();
}
