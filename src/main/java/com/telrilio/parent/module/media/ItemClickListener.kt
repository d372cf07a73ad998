/*
 * Handles a tap on a playlist row: it pauses music playback, opens the video player at the tapped
 * index, then stores that index on the fragment and refreshes its header.
 */
package com.telrilio.parent.module.media

import android.view.View
import android.view.ViewGroup

import com.telrilio.parent.music.PlayManager
import com.melmemex.OnItemClickListener

internal class ItemClickListener(private val frag: VideoPlayFrag) : OnItemClickListener {

    override fun onItemClick(group: ViewGroup?, view: View?, i: Int) {
        PlayManager.getInstance(frag.context).pause()
        VideoTaskPlayActivity.start(frag.context!!, frag.mInstStudentCourseId, frag.mVideoLists, i)
        frag.mCurIndex = i
        frag.updateCurVideo(frag.mCurIndex)
    }

}
