/*
 * Callback for playing a sequence of Media items. onComplete must be implemented; the per-item
 * start, end, error, pause and resume hooks do nothing by default.
 */
package com.telrilio.parent.player;

/**
 * 播放回调: 整个列表播完; 每个 Media 的开始、结束、暂停、恢复和出错默认不处理。
 */
public interface PlayCallBack {
    void onComplete();

    default void onPlayStart(int position, Media media) {
    }

    default void onPlayEnd(int position, Media media) {
    }

    default void onError(int position, Exception e) {
    }

    default void onPause(int position, Media media) {
    }

    default void onResume(int position, Media media) {
    }
}
