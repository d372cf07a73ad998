/*
 * Draws one audio row: title, formatted duration, and a marker for the song PlayManager currently
 * holds. Each bind compares the row's songId with the current song. For the matching row the
 * animated icon replaces the duration text and runs or pauses to match playback, and both texts
 * turn yellow. Any other row shows its duration in the third text colour. Because every branch
 * sets visibility and colour explicitly, a recycled row never keeps the previous song's highlight.
 */
package com.telrilio.parent.module.media

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telrilio.parent.R
import com.telrilio.parent.module.media.bean.ResourceAudioEntity
import com.telrilio.parent.music.PlayManager
import com.telrilio.parent.utils.TimeUtil
import com.telrilio.parent.widget.AudioAnimView
import com.melmemex.utils.switchVisible
import com.melmemex.widget.BaseViewHolder

class AudioPlayListViewHolder(resId: Int, parent: ViewGroup) : BaseViewHolder<ResourceAudioEntity>(resId, parent) {
    private lateinit var view_indicate: View
    private lateinit var tv_title: TextView
    private lateinit var tv_state: TextView
    private lateinit var iv_state: AudioAnimView

    override fun init(context: Context) {
        view_indicate = itemView.findViewById(R.id.view_indicate)
        // This id resolves from com.telrilio.parent.myx.R, so the row layout must define it there.
        tv_title = itemView.findViewById(com.telrilio.parent.myx.R.id.tv_title)
        tv_state = itemView.findViewById(R.id.tv_state)
        iv_state = itemView.findViewById(R.id.iv_state)
    }

    override fun bind(item: ResourceAudioEntity, position: Int) {
        super.bind(item, position)

        // The null check comes first so reading currentSong.songId cannot fail when nothing is
        // loaded.
        view_indicate.switchVisible(PlayManager.getInstance(context).currentSong != null &&
                item.songId == PlayManager.getInstance(context).currentSong.songId)
        tv_title.setText(item.songName)
        tv_state.setText(TimeUtil.milliSecondToTime(item.songDuration))

        if (PlayManager.getInstance(context).currentSong != null && item.songId == PlayManager.getInstance(context).currentSong.songId) {
            iv_state.switchVisible(true)
            tv_state.switchVisible(false)
            // The icon state follows the player at bind time; the dialog rebinds on each
            // play-state change to keep it in step.
            if (PlayManager.getInstance(context).isPlaying) {
                iv_state.play()
            } else {
                iv_state.pause()
            }
            tv_title.setTextColor(ContextCompat.getColor(context, R.color.yellow))
            tv_state.setTextColor(ContextCompat.getColor(context, R.color.yellow))
        } else {
            // Both views are reset here because the holder may last have shown the current song.
            iv_state.switchVisible(false)
            tv_state.switchVisible(true)
            tv_title.setTextColor(ContextCompat.getColor(context, R.color.text_third))
            tv_state.setTextColor(ContextCompat.getColor(context, R.color.text_third))
        }
    }
}
