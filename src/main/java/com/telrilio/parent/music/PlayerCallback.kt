/*
 * Declares the events a music player reports: countdown ticks, shutdown, state changes, a prepared
 * playlist and rule changes.
 */
package com.telrilio.parent.music

interface PlayerCallback {
    fun onCountdown(millisecond: Long)
    fun onShutdown()
    fun onPlayStateChanged(state: Int, song: Song)
    fun onPlayListPrepared(songs: List<Song>)
    fun onPlayRuleChanged(rule: Rule)
}
