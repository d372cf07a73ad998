/*
 * Listener for player errors, resource readiness and integer status changes.
 */
package com.telrilio.parent.player;

/**
 * 播放器事件: 资源就绪、状态变化(ExoPlayer 的 Player.STATE_*)、出错。
 */
public interface PlayerEventListener {
    void onPlayerError(Exception e);

    void onResourceReady();

    void onPlayerStateChanged(int status);
}
