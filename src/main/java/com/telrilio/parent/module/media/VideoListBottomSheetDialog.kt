/*
 * Bottom-sheet dialog that lists video entries passed in its arguments and marks the one at a
 * given index as current. newInstance packs the list, an optional title and the play index into a
 * Bundle. onCreate reads the list back. onViewCreated sets the header, builds a
 * VideoPlayListAdapter and wires row clicks and the close button. onItemClickListener must be set
 * before the view is created, because it is handed to the adapter only then. updateVideoState
 * needs that adapter, so it must be called after onViewCreated.
 */
package com.telrilio.parent.module.media

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import com.telrilio.parent.R
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.telrilio.parent.widget.MaxHeightRecyclerView
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseBottomDialogFragment
import java.util.ArrayList

/**
 * Desc:  课程内容播放列表
 */
class VideoListBottomSheetDialog : BaseBottomDialogFragment() {
    var mResourceVideoEntities: List<ResourceVideoEntity>? = null
    lateinit var mPlayListAdapter: VideoPlayListAdapter
    var onItemClickListener: OnItemClickListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mResourceVideoEntities = it.getParcelableArrayList("mediaContent")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null or empty title shows the player_album_list string filled with the entry count.
        // Any other title is not shown itself; a fixed heading with the count in brackets replaces
        // it.
        if (arguments?.getString("title").isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_title).text =
                getString(R.string.player_album_list, mResourceVideoEntities?.size)
        } else {
            requireView().findViewById<TextView>(R.id.tv_title).text =
                "打卡列表(${mResourceVideoEntities?.size})"
        }
        // A missing videoIndex falls back to -1. Like any out-of-range index, it makes getOrNull
        // give null, so no row starts marked.
        mPlayListAdapter = VideoPlayListAdapter(
            mResourceVideoEntities,
            mResourceVideoEntities?.getOrNull(
                arguments?.getInt("videoIndex") ?: -1
            )
        )
        mPlayListAdapter.setOnItemClickListener(onItemClickListener)
        requireView().findViewById<MaxHeightRecyclerView>(R.id.recyclerView)
            .setAdapter(mPlayListAdapter)
        requireView().findViewById<TextView>(R.id.tv_close)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }

            })
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_play_list
    }

    fun updateVideoState(video: ResourceVideoEntity) {
        mPlayListAdapter.curVideo = video
        mPlayListAdapter.notifyDataSetChanged()
    }

    /**
     * Dismisses allowing state loss, so closing after the host has saved its state does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    companion object {
        var TAG: String = "AudioListBottomSheetDialog"

        /**
         * 视频列表
         * @param resourceVideoEntities 内容列表
         * @param title 标题
         */
        fun newInstance(
            resourceVideoEntities: List<ResourceVideoEntity>?,
            title: String? = null,
            playIndex: Int = -1,
        ): VideoListBottomSheetDialog {
            val dialog = VideoListBottomSheetDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            // The cast needs the caller's list to be an ArrayList; any other List type throws a
            // ClassCastException here.
            bundle.putParcelableArrayList("mediaContent", resourceVideoEntities as ArrayList<out Parcelable>?)
            bundle.putInt("videoIndex", playIndex)
            dialog.arguments = bundle
            return dialog
        }
    }
}
