/*
 * Gives PlayCallBack empty bodies for four callbacks. onPause and onResume keep the interface
 * defaults, which also do nothing.
 */
package com.telrilio.parent.player;

/**
 * PlayCallBack 的空实现, 只重写需要的回调。
 */
public class PlayCallBackAdapter implements PlayCallBack {
    @Override
    public void onComplete() {
    }

    @Override
    public void onPlayStart(int position, Media media) {
    }

    @Override
    public void onPlayEnd(int position, Media media) {
    }

    @Override
    public void onError(int position, Exception e) {
    }
}
