/*
 * Gives every PlayerCallback event an empty default body, so an implementer overrides only the
 * events it needs.
 */
package com.telrilio.parent.music

interface SimplePlayerCallBack : PlayerCallback {
    override fun onCountdown(millisecond: Long) {
    }

    override fun onShutdown() {
    }

    override fun onPlayStateChanged(state: Int, song: Song) {
    }

    override fun onPlayListPrepared(songs: List<Song>) {
    }

    override fun onPlayRuleChanged(rule: Rule) {
    }
}
