/*
 * Loops a recorded month-test video and lets the user record it again or submit it. start packs
 * the paths and parcelable beans into the Intent under fixed keys, and onCreate reads them back.
 * Re-record reopens RecordingActivity with the same inputs and closes this screen. Submit builds a
 * CheckInTask, hands it to CheckInBroadcastReceiver.start and then closes.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.VideoView
import com.telrilio.parent.R
import com.telrilio.parent.module.checkin.CheckInBroadcastReceiver
import com.telrilio.parent.module.checkin.bean.CheckInTask
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.module.study.bean.MonthTest
import com.melmemex.app.BaseActivity
import com.melmemex.utils.ToastUtil

/**
 * 月测打卡: 预览刚录好的视频, 重录或提交; 提交交给 CheckInService 在后台上传并打卡。
 */
class VideoPreviewActivity : BaseActivity() {

    companion object {
        fun start(
            context: Context,
            videoPath: String?,
            recordVideoPath: String?,
            resourceVideoEntity: ResourceVideoEntity?,
            monthTest: MonthTest?,
            instClass: InstClass?
        ) {
            // The InstClass is stored under the key "classId", and onCreate reads it from that
            // same key, so both places must change together.
            context.startActivity(
                Intent(context, VideoPreviewActivity::class.java)
                    .putExtra("videoPath", videoPath)
                    .putExtra("recordVideoPath", recordVideoPath)
                    .putExtra("data", resourceVideoEntity)
                    .putExtra("monthTest", monthTest)
                    .putExtra("classId", instClass)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_video_preview)
        setCenterTitle("预览")
        val videoPath = intent.getStringExtra("videoPath")
        val recordVideoPath = intent.getStringExtra("recordVideoPath")
        val video = intent.getParcelableExtra<ResourceVideoEntity>("data")
        val monthTest = intent.getParcelableExtra<MonthTest>("monthTest")
        val instClass = intent.getParcelableExtra<InstClass>("classId")
        findViewById<VideoView>(R.id.video_preview).apply {
            // Only recordVideoPath is played here; videoPath is only passed on to re-record and
            // submit.
            setVideoPath(recordVideoPath)
            // Looping replays the clip each time it ends; start() here belongs to the VideoView.
            setOnPreparedListener { it.isLooping = true; start() }
        }
        findViewById<View>(R.id.btn_rerecord).setOnClickListener {
            RecordingActivity.start(this, videoPath, video, monthTest, instClass)
            // Finishing after launching the recorder takes this preview off the back stack.
            finish()
        }
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            // Submit needs the video bean and both paths. If any of them is null, a toast is shown
            // and the screen stays open.
            if (video == null || videoPath == null || recordVideoPath == null) {
                ToastUtil.toast(this, "视频不存在")
                return@setOnClickListener
            }
            CheckInBroadcastReceiver.start(
                this,
                CheckInTask(1, video, videoPath, recordVideoPath, video.getDuration(), false, monthTest, instClass)
            )
            finish()
        }
    }
}
