/*
 * Shows the current video of a course task. newInstance puts the course id and task id into the
 * arguments, onCreate reads them back, and setupData flattens the lessons into one video list and
 * picks a start index. updateCurVideo draws the cover, course name and title for that index, and
 * the play button opens the player at it. A finish event from the event bus marks a video as
 * watched, reports the task done once every video has a view, and moves to the next video. The
 * host activity must implement OnFragmentInteractionListener, or attaching throws.
 */
package com.telrilio.parent.module.media

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.telrilio.parent.R
import com.telrilio.parent.event.VideoFinishEvent
import com.telrilio.parent.module.media.bean.MediaStudyEntity
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.telrilio.parent.music.PlayManager
import com.telrilio.parent.utils.loadImageFitxy
import com.melmemex.app.BaseFragment
import com.melmemex.utils.ToastUtil

import kotlinx.android.synthetic.main.frag_video_play.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 视频课
 */
class VideoPlayFrag : BaseFragment() {

    /**
     * Set in onAttach to the host activity, which gets onVideoTaskFinished once every video has
     * been watched.
     */
    private var mListener: OnFragmentInteractionListener? = null
    internal var mInstStudentCourseId = 0
    var mVideoLists = ArrayList<ResourceVideoEntity>()
    /**
     * -1 means no video is chosen yet, and the play button refuses to start while it stays so.
     */
    var mCurIndex = -1
    var mVideoListBottomSheetDialog: VideoListBottomSheetDialog? = null
    var mUniqueId: String = ""

    override fun getLayoutId(): Int {
        return R.layout.frag_video_play
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mInstStudentCourseId = arguments!!.getInt("student_course_id")
            mUniqueId = arguments!!.getString("taskUniqueid")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun initLogic() {
        EventBus.getDefault().register(this)
        initView()
    }

    private fun initView() {
        iv_playlist.setOnClickListener(PlaylistClickListener(this))
        iv_play.setOnClickListener {
            // Both checks keep an empty list or a -1 index from reaching the player as a position.
            if (mVideoLists.isNotEmpty() && mCurIndex > -1) {
                PlayManager.getInstance(context).pause()
                VideoTaskPlayActivity.start(context!!, mInstStudentCourseId, mVideoLists, mCurIndex)
            } else {
                ToastUtil.toast(context, "暂无数据")
            }
        }
    }

    /**
     * Each video copies its course and lesson fields from the parent entity so the flat list can
     * be shown without the grouping.
     */
    fun setupData(mediaStudyEntities: List<MediaStudyEntity>?) {
        mediaStudyEntities?.forEach {
            it.courseLessonVideoList?.forEach { video ->
                video.courseName = it.courseName
                video.coverUrl = it.courseCoverUrl
                video.courseLessonName = it.courseLessonName
                video.courseLessonId = it.courseLessonId
                video.formalLessonType = it.formalLessonType
                mVideoLists.add(video)
            }
        }
        if (mVideoLists.isNotEmpty()) {
            // The start index is chosen in this order: the video whose uniqueId matches the task
            // id from the arguments, then the record from getVideoPosition, then the first
            // unwatched video, then 0. For example, with no task match, no record and watchedCount
            // values [1,0,0], the index becomes 1.
            mCurIndex = mVideoLists.indexOfFirst { it.uniqueId == mUniqueId }
            if (mCurIndex == -1) {
                val curVideo = getVideoPosition()
                val indexFirst = mVideoLists.indexOfFirst { it.uniqueId == curVideo?.mediaId }
                when {
                //说明有之前的播放记录
                    indexFirst > -1 -> mCurIndex = indexFirst
                //说明没有之前的播放记录
                    else -> {
                        mCurIndex = mVideoLists.indexOfFirst { it.watchedCount == 0 }
                        if (mCurIndex == -1) {
                            mCurIndex = 0
                        }
                    }
                }
            }
            updateCurVideo(mCurIndex)
        } else {
            ToastUtil.toast(context, "暂无数据")
        }
    }

    fun updateCurVideo(index: Int) {
        val size = mVideoLists.size
        // Out-of-range indexes are ignored, such as -1 when the finish event's next video is not
        // in the list.
        if (!(index in 0 until size)) return
        val video = mVideoLists[index]
        iv_cover.loadImageFitxy(video.coverUrl, R.drawable.ic_placeholder_common)

        tv_level.text = video.courseName
        tv_level.setBackgroundResource(R.drawable.bg_media_title)

        tv_title.text = video.getName()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(videoFinishEvent: VideoFinishEvent) {
        // The video is matched by uniqueId, and the !! throws if the finished video is not in this
        // list.
        val video = mVideoLists.firstOrNull { it.uniqueId == videoFinishEvent.finishVideo.uniqueId }
        video!!.watchedCount = video.watchedCount + 1
        Log.d(TAG, "mVideoLists=$mVideoLists")
        // The task counts as finished when every video has watchedCount above zero. For example,
        // with 3 videos all watched, count is 3 and equals the size.
        val count = mVideoLists.count { it.watchedCount > 0 }
        if (count == mVideoLists.size) {
            //视频学习任务完成
            mListener?.onVideoTaskFinished()
        }
        // The dialog reference is set only while it is showing, because onStop clears it.
        mVideoListBottomSheetDialog?.updateVideoState(videoFinishEvent.newVideo)
        // The index becomes -1 if the next video is not in the list, and updateCurVideo then
        // leaves the header unchanged.
        mCurIndex = mVideoLists.indexOfFirst { it.uniqueId == videoFinishEvent.newVideo.uniqueId }
        Log.d(TAG, "mCurIndex=$mCurIndex newVideo=${videoFinishEvent.newVideo}")
        updateCurVideo(mCurIndex)
    }

    override fun onStop() {
        super.onStop()
        // Dismissing and dropping the dialog on stop keeps later finish events from updating a
        // dialog that is gone.
        mVideoListBottomSheetDialog?.dismiss()
        mVideoListBottomSheetDialog = null
    }

    override fun onDestroyView() {
        // Pairs with the register call in initLogic so events stop reaching this fragment after
        // its views are gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }


    companion object {
        @JvmStatic
        fun newInstance(studentCourseId: Int, uniqueId: String) = VideoPlayFrag().apply {
            // These keys must match the ones read in onCreate.
            arguments = Bundle().apply {
                putInt("student_course_id", studentCourseId)
                putString("taskUniqueid", uniqueId)
            }
        }
    }

}
