/*
 * On click, opens a bottom-sheet list of the check-in activity's videos with the given video
 * marked; picking an entry closes the sheet and makes that video current in the activity.
 */
package com.telrilio.parent.module.checkin

import android.view.View
import android.view.ViewGroup
import com.telrilio.parent.module.media.VideoListBottomSheetDialog
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.melmemex.OnItemClickListener

/**
 * 打开打卡页的视频列表, 选中的视频成为当前视频。
 */
class VideoPlaylistClickListener(private val activity: CheckInActivity, private val video: ResourceVideoEntity?) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // indexOf gives -1 when the video is null or is not in mVideoList.
        val dialog = VideoListBottomSheetDialog.newInstance(activity.mVideoList, "视频列表", activity.mVideoList.indexOf(video))
        dialog.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(parent: ViewGroup?, view: View?, position: Int) {
                // getOrNull ignores a position outside the list, so such a click neither closes
                // the sheet nor changes the video.
                activity.mVideoList.getOrNull(position)?.let {
                    // dismissAllowingStateLoss lets the sheet close even after the activity has
                    // saved its state.
                    dialog.dismissAllowingStateLoss()
                    activity.updateVideoInfo(it)
                }
            }
        }
        dialog.show(activity.supportFragmentManager, "videoPlaylist")
    }
}
