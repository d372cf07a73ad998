/*
 * Callbacks a host implements to hear of media task and gift events.
 */
package com.telrilio.parent.module.media

interface OnFragmentInteractionListener {
    fun onAudioTaskFinished()
    fun onVideoTaskFinished()
    fun onGiftPositionArea(height: Int)
}
