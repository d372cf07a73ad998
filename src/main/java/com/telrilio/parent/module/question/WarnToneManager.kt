/*
 * Plays short warning sounds from app assets through the shared SimplePlayer instance. playWarning
 * wraps a completion lambda in a PlayCallBackAdapter, and the single-name overload wraps one asset
 * in a list. The list overload loads the media, replaces the player's callback and starts
 * playback.
 */
package com.telrilio.parent.module.question

import com.telrilio.parent.common.MyApp
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.PlayCallBack
import com.telrilio.parent.player.PlayCallBackAdapter
import com.telrilio.parent.player.SimplePlayer


fun playWarning(assertName: String,onCompletionListener: () -> Unit = {}) {
    playWarningAudio(assertName,object :PlayCallBackAdapter(){
        override fun onComplete() {
            onCompletionListener()
        }
    })
}

fun playWarningAudio(assertName: String, listener: PlayCallBack? = null) {
    playWarningAudio(arrayListOf(Media.fromAssert(assertName)), listener)
}


fun playWarningAudio(mediaList:List<Media>, listener: PlayCallBack? = null) {
    SimplePlayer.getInstance(MyApp.getInstance()).run {
        setDataSource(mediaList)
        // Clearing the callback before setting the new one drops any listener that an earlier
        // warning left on the shared player.
        setPlayCallBack(null)
        setPlayCallBack(object:PlayCallBack{
            override fun onComplete() {
                listener?.onComplete()
            }

            override fun onPlayStart(index: Int, media: Media) {
                listener?.onPlayStart(index, media)
            }

            override fun onPlayEnd(index: Int, media: Media) {
                listener?.onPlayEnd(index, media)
            }

            // A single failed clip still counts as finished so callers are not left waiting
            override fun onError(index: Int, e: Exception) {
                // For lists of two or more clips, an error is not turned into completion here.
                if(mediaList.size <= 1){
                    listener?.onComplete()
                }
            }
        })
        prepareDataSource(true)
    }
}
