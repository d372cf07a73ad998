/*
 * On click, opens the video list sheet over the fragment's videos at its current index, hands
 * picks to ItemClickListener, and stores the sheet in the fragment's mVideoListBottomSheetDialog
 * before showing it in the child fragment manager.
 */
package com.telrilio.parent.module.media

import android.view.View

/**
 * 打开原版动画的播放列表; 点其中一个视频就播放它(ItemClickListener)。
 */
internal class PlaylistClickListener(private val frag: VideoPlayFrag) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = VideoListBottomSheetDialog.newInstance(frag.mVideoLists, null, frag.mCurIndex)
        dialog.onItemClickListener = ItemClickListener(frag)
        frag.mVideoListBottomSheetDialog = dialog
        dialog.show(frag.childFragmentManager, VideoListBottomSheetDialog.TAG)
    }
}
