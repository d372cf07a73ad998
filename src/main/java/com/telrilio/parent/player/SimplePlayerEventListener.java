/*
 * Implements every PlayerEventListener method as a no-op, so subclasses override only the events
 * they need.
 */
package com.telrilio.parent.player;

/**
 * PlayerEventListener 的空实现, 只重写需要的回调。
 */
public class SimplePlayerEventListener implements PlayerEventListener {
    @Override
    public void onPlayerError(Exception e) {
    }

    @Override
    public void onResourceReady() {
    }

    @Override
    public void onPlayerStateChanged(int status) {
    }
}
