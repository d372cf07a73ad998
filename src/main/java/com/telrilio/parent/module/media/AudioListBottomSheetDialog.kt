/*
 * Shows a bottom sheet listing the audio entries passed in through its arguments, with a title
 * carrying the entry count and a close button. In onCreate it reads the list and registers itself
 * with PlayManager. Every play-state change then redraws the list so each row can re-read the
 * current song. Row clicks go through the adapter to whatever onItemClickListener the host has
 * set. The callback is removed again in onDestroyView.
 */
package com.telrilio.parent.module.media

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.telrilio.parent.R
import com.telrilio.parent.module.media.bean.ResourceAudioEntity
import com.telrilio.parent.music.PlayManager
import com.telrilio.parent.music.SimplePlayerCallBack
import com.telrilio.parent.music.Song
import com.telrilio.parent.widget.MaxHeightRecyclerView
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseBottomDialogFragment

class AudioListBottomSheetDialog : BaseBottomDialogFragment(), SimplePlayerCallBack {
    override fun dismiss() {
        // Routing every dismiss through the state-loss variant lets the sheet close after the host
        // has saved its state instead of throwing.
        dismissAllowingStateLoss()
    }

    companion object {
        //日志标记
        var TAG = "AudioListBottomSheetDialog"
        /**
         * The list is cast to ArrayList, so callers must pass a non-null ArrayList; any other List
         * type fails the cast here.
         */
        fun newInstance(resourceAudioEntities: List<ResourceAudioEntity>?): AudioListBottomSheetDialog {
            val dialog = AudioListBottomSheetDialog()
            val bundle = Bundle()
            // The key must match the one read back in onCreate.
            bundle.putParcelableArrayList("mediaContent", resourceAudioEntities as ArrayList<out Parcelable>)
            dialog.arguments = bundle
            return dialog
        }
    }

    //音乐数据
    var mAudioStudyEntities: List<ResourceAudioEntity>? = null
    lateinit var mPlayListAdapter: AudioPlayListAdapter
    /**
     * Set by the host; it is read at click time, so it may be assigned after the sheet is created.
     */
    var onItemClickListener: OnItemClickListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_play_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // If no arguments were supplied the list stays null, and the title and adapter then
            // receive null.
            mAudioStudyEntities = getParcelableArrayList("mediaContent")
        }
        // Registration lets onPlayStateChanged refresh the rows while the sheet exists.
        PlayManager.getInstance(context).registerCallback(this)
    }

    override fun onPlayStateChanged(state: Int, song: Song) {
        //刷新数据
        mPlayListAdapter.notifyDataSetChanged()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //标题
        requireView().findViewById<TextView>(R.id.tv_title).apply {
            // The entry count is passed to the string resource for formatting.
            text = getString(R.string.player_album_list, mAudioStudyEntities?.size)
        }
        mPlayListAdapter = AudioPlayListAdapter(mAudioStudyEntities)
        mPlayListAdapter.apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(group: ViewGroup, view: View, position: Int) {
                    onItemClickListener?.onItemClick(group, view, position)
                }
            })
        }

        requireView().findViewById<MaxHeightRecyclerView>(R.id.recyclerView).apply {
            adapter = mPlayListAdapter
        }

        requireView().findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the callback registered in onCreate.
        PlayManager.getInstance(context).unregisterCallback(this)
    }

}
