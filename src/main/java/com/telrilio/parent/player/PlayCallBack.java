package com.telrilio.parent.player;

/**
 * 播放回调: 每个 Media 的开始、结束, 整个列表播完, 出错; 暂停和恢复默认不处理。
 */
public interface PlayCallBack {
    void onComplete();

    void onPlayStart(int position, Media media);

    void onPlayEnd(int position, Media media);

    void onError(int position, Exception e);

    default void onPause(int position, Media media) {
    }

    default void onResume(int position, Media media) {
    }
}
