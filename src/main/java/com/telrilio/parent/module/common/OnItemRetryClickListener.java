/*
 * Callback for a tap on retry after a card fails to load, given the parent, the tapped view and
 * its position.
 */
package com.telrilio.parent.module.common;

import android.view.View;
import android.view.ViewGroup;

/**
 * 卡片加载失败后点击重试; parent 可能为空。
 */
public interface OnItemRetryClickListener {
    void onItemRetryClick(ViewGroup parent, View view, int position);
}
