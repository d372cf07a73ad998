/*
 * Plays a local audio file through the shared SimplePlayer and passes each player event on to an
 * optional listener.
 */
@file:JvmName("AudioUtilKt")

package com.telrilio.parent.utils

import com.telrilio.parent.common.MyApp
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.PlayCallBack
import com.telrilio.parent.player.SimplePlayer

fun playLocal(voicePath: String, listener: PlayCallBack? = null) {
    SimplePlayer.getInstance(MyApp.getInstance()).let {
        it.setDataSource(Media.fromFile(voicePath))
        it.setPlayCallBack(null)
        // Passes each event on to listener when one is given; when listener is null, the events
        // are dropped.
        it.setPlayCallBack(object : PlayCallBack {
            override fun onComplete() {
                listener?.onComplete()
            }

            override fun onError(position: Int, exception: Exception?) {
                listener?.onError(position, exception)
            }

            override fun onPlayStart(position: Int, media: Media?) {
                listener?.onPlayStart(position, media)
            }

            override fun onPlayEnd(position: Int, media: Media?) {
                listener?.onPlayEnd(position, media)
            }
        })
        // Preparation comes only after the source and the callback are set, so the callback is
        // already in place for the first events.
        it.prepareDataSource(true)
    }
}
