/*
 * Runs a spoken countdown, then records the front camera into a temporary MP4 while playing the
 * video from the "videoPath" extra, and stops after that video's duration. Recording needs three
 * things: a finished countdown, an available TextureView surface and a ready player. Each of these
 * calls startRecord when it happens, and startRecord only begins once all three hold. The flags
 * isCountDownFinish, initCameraSuccess and initMediaRecorderSuccess record what is already set up.
 * Leaving the screen or pressing back suspends and frees the recorder and camera, and retry runs
 * the whole sequence again. A timed stop opens VideoPreviewActivity with both paths.
 */
package com.telrilio.parent.module.study

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.google.gson.Gson
import com.telrilio.parent.R
import com.telrilio.parent.crash.CrashReportHelper
import com.telrilio.parent.event.DismissCheckInfoLayout
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.module.study.bean.MonthTest
import com.telrilio.parent.music.PlayManager
import com.telrilio.parent.player.Media
import com.telrilio.parent.player.SimplePlayer
import com.telrilio.parent.player.SimplePlayerEventListener
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.getStatusBarHeight
import com.melmemex.utils.SystemUIUtils
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.switchVisible

import java.io.File
import java.util.UUID

import kotlinx.android.synthetic.main.activity_recording.*

import org.greenrobot.eventbus.EventBus

class RecordingActivity : BaseActivity() {

    //camera
    private var mCamera: Camera? = null
    /**
     * A val, so only the front-camera branches in openCamera, initCameraDisplayOrientation and
     * initMediaRecorder ever run.
     */
    private val mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT
    private var mDisplayOrientation = 0

    //preview size
    private val SUGGEST_WIDTH = 1280
    /**
     * The target size passed to getPropPreviewSize as width and height, so an exact 1280x720
     * camera size is preferred.
     */
    private val SUGGEST_HEIGHT = 720

    //the video we are playing
    private var videoPath: String? = null
    private var resourceVideoEntity: ResourceVideoEntity? = null
    private var monthTest: MonthTest? = null
    private var instClass: InstClass? = null
    /**
     * Stays null until the player reports its resource ready; startRecord needs it non-null and
     * above zero, then uses it as the postDelayed delay in milliseconds.
     */
    private var videoDuration: Long? = null

    private var readyGOPlayer: SimplePlayer? = null
    private var countdownTimePlayer: SimplePlayer? = null

    private var simplePlayer: SimplePlayer? = null

    private var mediaRecorder: MediaRecorder? = null
    private var recordVideoPath: String? = null

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * activity; it runs stopRecorderRunnable after the video length.
     */
    private val recordHandle = Handler()


    private var animatorSet: AnimatorSet? = null
    /**
     * Together with initMediaRecorderSuccess, stops repeated startRecord calls from reopening the
     * camera or re-preparing the recorder; the release methods and onRecordSuspend reset them to
     * false.
     */
    private var initCameraSuccess: Boolean = false
    private var initMediaRecorderSuccess: Boolean = false

    /**
     * Set true only when the GO animation ends without being cancelled; pauseCountDown clears it,
     * which blocks startRecord.
     */
    private var isCountDownFinish = false

    override fun initStateBar() {
        SystemUIUtils.setLayoutFullScreen(this)
        StatusBarCompat.setStatusBarDarkMode(this, false)
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recording)
        // Pauses PlayManager playback before the countdown sounds and the video start.
        PlayManager.getInstance(this).pause(true)
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        videoPath = intent.getStringExtra("videoPath")

        resourceVideoEntity = intent.getParcelableExtra("data")

        monthTest = intent?.getParcelableExtra("monthTest")

        // The "classId" key holds an InstClass; these keys must match those written in start.
        instClass = intent?.getParcelableExtra("classId")

        EventBus.getDefault().post(DismissCheckInfoLayout())

        var lp = btn_close_check_in.layoutParams as ViewGroup.MarginLayoutParams
        // initStateBar lays the window out full screen, so the close button is pushed down by the
        // status bar height; its right and bottom margins are set to zero.
        lp.setMargins(lp.leftMargin, lp.topMargin + getStatusBarHeight(this), 0, 0)
        btn_close_check_in.layoutParams = lp

        // A user close keeps the player and camera views visible, unlike the onStop path.
        btn_close_check_in.setOnClickListener {
            onRecordSuspend(true)
        }

        btn_exit_check_in.setOnClickListener {
            finish()
        }

        // Suspension has cleared the camera and recorder flags, so init only restarts the
        // countdown and player, and startRecord reopens the camera once GO finishes.
        btn_retry_record.setOnClickListener {
            JLog.i("restartRecord", "restartRecord")
            init()
        }

        // The listener is installed after init; surface availability and player readiness may
        // arrive in any order, and both are ignored until the countdown ends.
        init()

        initTextureView()

    }


    override fun onPause() {
        super.onPause()
        JLog.e("onPause")

    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen suspends with byUser false, which also hides the player and camera
        // views.
        onRecordSuspend(false)
    }

    override fun onBackPressed() {
        // Back only suspends; while the suspend layout is showing, back does nothing and the exit
        // button is the way out.
        val visible = layout_record_suspend.visibility == View.VISIBLE
        if (!visible) {
            onRecordSuspend(true)
        }
    }

    /**
     * Stops the countdown, shows the suspend layout, pauses playback, cancels the timed stop and
     * frees the recorder and camera. Any exception is reported to CrashReportHelper with code
     * 143422 and logged instead of thrown.
     */
    private fun onRecordSuspend(byUser: Boolean) {
        try {
            pauseCountDown()

            val s = System.currentTimeMillis()


            layout_record_suspend.switchVisible(true)
            btn_close_check_in.switchVisible(false)

            if (!byUser) {
                playerView.switchVisible(false)
                surfaceView.switchVisible(false)
            }

            layout_recording.switchVisible(false)
            layout_count_down.switchVisible(false)
            simplePlayer?.let { if (it.isPlaying) it.pause() }
            // Without this, the pending stop would still fire after suspension, stop a released
            // recorder and open the preview screen.
            recordHandle.removeCallbacks(stopRecorderRunnable)

            JLog.e("onRecordSuspend", "暂停播放耗时:${System.currentTimeMillis() - s}")

            //在子线程释放录制器
            val recorder = mediaRecorder
            // The field is cleared before the background release, so a later initMediaRecorder
            // builds a new recorder instead of resetting the released one.
            mediaRecorder = null
            initMediaRecorderSuccess = false
            Thread {
                recorder?.release()
            }.start()

            JLog.e("onRecordSuspend", "停止录制耗时:${System.currentTimeMillis() - s}")

            // releaseCamera also clears initCameraSuccess, so the next startRecord opens the
            // camera again.
            releaseCamera()

            JLog.e("onRecordSuspend", "释放相机耗时:${System.currentTimeMillis() - s}")
        } catch (throwable: Exception) {
            CrashReportHelper.catchException(throwable, 143422)
            JLog.e("onRecordSuspend", throwable)
        }
    }

    /**
     * Puts the views in countdown state with both video views hidden; the countdown starts first,
     * then the player is prepared.
     */
    private fun init() {
        layout_recording.switchVisible(false)
        layout_count_down.switchVisible(true)
        layout_record_suspend.switchVisible(false)
        btn_close_check_in.switchVisible(true)
        playerView.switchVisible(false)
        surfaceView.switchVisible(false)

        startCountDown()
        initPlayer()
    }

    /**
     * Cancels any previous countdown and frees its sound players, then plays "3", "2", "1" for
     * 1232 ms each, followed by GO for 2016 ms, about 3696 + 2016 = 5712 ms in all.
     */
    private fun startCountDown() {
        stopCountDown()
        animatorSet = null
        animatorSet = AnimatorSet()

        readyGOPlayer = SimplePlayer(this).apply {
            setDataSource(Media.fromAssert("sound/ready_go.mp3"))
            prepareDataSource()
        }

        countdownTimePlayer = SimplePlayer(this).apply {
            setDataSource(Media.fromAssert("sound/countdown_time.mp3"))
            prepareDataSource()
        }

        val arrayList = ArrayList<Animator>()
        for (i in 0 until 3) {
            // i = 0, 1, 2 gives "3", "2", "1".
            val countdown = (3 - i).toString()
            val textAnim = getTextAnim(countdown, false)
            textAnim.duration = 1232L
            arrayList.add(textAnim)
        }
        val animatorSetTime = AnimatorSet()
        animatorSetTime.playSequentially(arrayList)
        // The countdown sound covers the whole three-digit sequence and is stopped when it ends.
        animatorSetTime.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                countdownTimePlayer?.play(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                countdownTimePlayer?.stop(false)
            }
        })
        val textAnim = getTextAnim("GO", true)
        textAnim.duration = 2016L
        textAnim.addListener(object : AnimatorListenerAdapter() {
            // Animator.cancel also calls onAnimationEnd, so this flag stops a cancelled countdown
            // from showing the video views and starting the recording.
            private var canceled = false

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                readyGOPlayer?.play(true)
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                canceled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                readyGOPlayer?.stop(false)
                if (canceled) return
                playerView?.switchVisible(true)
                surfaceView.switchVisible(true)
                layout_recording.switchVisible(true)
                layout_count_down.switchVisible(false)
                layout_record_suspend.switchVisible(false)
                btn_close_check_in.switchVisible(true)
                // Must be set before startRecord, which returns at once while this is false.
                isCountDownFinish = true
                // If the surface texture or player duration is not ready yet, this call does only
                // part of the setup; the later texture or player callback finishes it.
                startRecord("SecondCountDownTimer")
            }
        })
        animatorSet?.playSequentially(
            animatorSetTime,
            textAnim
        )
        animatorSet?.start()
    }

    /**
     * Digits scale from 3x to 1x while alpha goes from 0.6 to 1. GO scales 3x, 1x, then 5x with
     * alpha 0.6, 1, 0, so it ends invisible.
     */
    private fun getTextAnim(text: String, isGo: Boolean): Animator {
        val animatorSet = AnimatorSet()
        if (isGo) {
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                    tv_count_num,
                    "scaleX",
                    3.0f,
                    1.0f,
                    5.0f
                ),
                ObjectAnimator.ofFloat(
                    tv_count_num,
                    "scaleY",
                    3.0f,
                    1.0f,
                    5.0f
                ),
                ObjectAnimator.ofFloat(
                    tv_count_num, "alpha",
                    0.6f,
                    1.0f,
                    0.0f
                )
            )
        } else {
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                    tv_count_num,
                    "scaleX",
                    3.0f,
                    1.0f
                ),
                ObjectAnimator.ofFloat(
                    tv_count_num,
                    "scaleY",
                    3.0f,
                    1.0f
                ),
                ObjectAnimator.ofFloat(
                    tv_count_num, "alpha",
                    0.6f,
                    1.0f
                )
            )
        }
        // Setting the text when each animation starts means every step of the sequential set shows
        // its own label in turn.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                tv_count_num.setText(text)
            }
        })
        return animatorSet
    }

    /**
     * Unlike pauseCountDown, this also frees both sound players; startCountDown creates new ones
     * each time.
     */
    private fun stopCountDown() {
        pauseCountDown()
        readyGOPlayer?.release()
        countdownTimePlayer?.release()
    }

    private fun pauseCountDown() {
        // Cleared first, so a player or surface callback arriving during suspension cannot start a
        // recording.
        isCountDownFinish = false
        animatorSet?.cancel()
        readyGOPlayer?.pause()
        countdownTimePlayer?.pause()
    }

    private fun initTextureView() {
        JLog.i("initTextureView", "videoDuration:${videoDuration}")

        surfaceView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture?,
                width: Int,
                height: Int
            ) {
                JLog.i(
                    "SurfaceTextureListener",
                    "onSurfaceTextureSizeChanged-->>width:${width},height:${height}"
                )
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
                // Recomputes the transform on every frame, so it follows view size changes and the
                // preview size set later by initCameraParameter.
                updateTextureMatrix(surfaceView.width, surfaceView.height)
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                // Tears down the countdown, player, recorder and camera and clears videoDuration.
                // Returning true lets the TextureView release the SurfaceTexture itself.
                release()
                JLog.i("SurfaceTextureListener", "onSurfaceTextureDestroyed")
                return true
            }

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
                JLog.i("SurfaceTextureListener", "onSurfaceTextureAvailable")
                // If this fires before the countdown ends, startRecord returns early and the GO
                // callback later reads the texture from surfaceView.
                startRecord("onSurfaceTextureAvailable")


            }
        }
    }

    private var orgPreviewWidth = 0
    /**
     * The camera preview size in sensor orientation, as chosen by initCameraParameter;
     * updateTextureMatrix swaps the values in portrait.
     */
    private var orgPreviewHeight = 0
    private val matrix = Matrix()

    /**
     * Scales only the height so the preview aspect ratio is kept, then centres it vertically.
     * Example: a portrait 1080x2160 view with a 1280x720 preview becomes 720x1280, giving ratios
     * 0.5 and 0.5625. Then scaleY = 0.889, the scaled height is 1920 and dy = 120.
     */
    private fun updateTextureMatrix(width: Int, height: Int) {
        // 竖屏时交换预览宽高
        val rotate =
            windowManager.defaultDisplay.rotation == Surface.ROTATION_0 || windowManager.defaultDisplay.rotation == Surface.ROTATION_180
        var previewWidth = orgPreviewWidth
        var previewHeight = orgPreviewHeight
        if (rotate) {
            val temp = previewHeight
            previewHeight = previewWidth
            previewWidth = temp
        }


        val ratioSurface = width.toFloat() / height
        val ratioPreview = previewWidth.toFloat() / previewHeight
        JLog.d("updateTextureMatrix", "ratioSurface:$ratioSurface,ratioPreview:$ratioPreview")

        // 如果图像填不满textureView，textureView会拉伸content来填充view，所以此处对图像进行缩放处理
        val scaleX = 1f
        val scaleY = ratioSurface / ratioPreview
        JLog.d("updateTextureMatrix", "scaleX:$scaleX,scaleY:$scaleY")
        matrix.reset()
        matrix.setScale(scaleX, scaleY)

        val scaledWidth = width * scaleX
        val scaledHeight = height * scaleY
        JLog.d("updateTextureMatrix", "scaledWidth:$scaledWidth,scaledHeight:$scaledHeight")

        // 居中
        val dx = (width - scaledWidth) / 2
        val dy = (height - scaledHeight) / 2
        JLog.d("updateTextureMatrix", "dx:$dx,dy:$dy")
        matrix.postTranslate(dx, dy)
        surfaceView.setTransform(matrix)
    }



    /**
     * Clearing videoDuration means the next ready callback captures the duration again. The player
     * and its listener are created once and reused on retry. With an empty path, a toast shows and
     * videoDuration stays null, so recording never starts.
     */
    private fun initPlayer() {
        videoDuration = null
        if (!videoPath.isNullOrEmpty()) {
            if (simplePlayer == null) {
                simplePlayer = SimplePlayer(applicationContext)
                simplePlayer?.setPlayerEventListener(object : SimplePlayerEventListener() {

                    override fun onResourceReady() {
                        // Only the first ready report after a reset records the duration and tries
                        // to start recording.
                        if (videoDuration == null) {
                            videoDuration = simplePlayer?.duration
                            startRecord("initPlayer")
                        }
                        JLog.i("simplePlayer", "视频时长:$videoDuration")
                    }

                    override fun onPlayerError(error: Exception?) {
                        CrashReportHelper.catchException(error as Throwable, 143423)
                        ToastUtil.toast(this@RecordingActivity, "加载合拍视频失败")
                    }
                })
            }
            simplePlayer?.setDataSource(Media.fromFile(videoPath))
            simplePlayer?.prepareDataSource()
            simplePlayer?.attachToPlayerView(playerView)
        } else {
            ToastUtil.toast(this, "加载合拍视频失败")
        }
    }

    /**
     * Tries three choices in order: an exact th x minHeight match, then the widest size with the
     * same aspect ratio, then the first entry. Example: with 1920x1080, 960x540 and 640x480, the
     * 16:9 sizes match 1280/720 exactly as doubles, and 1920x1080 wins. list[0] needs a non-empty
     * list.
     */
    private fun getPropPreviewSize(
        list: List<Camera.Size>,
        th: Int,
        minHeight: Int
    ): Camera.Size {
        val ratio = 1.0 * th / minHeight
        //try to find fully match
        var bestSize = list.firstOrNull {
            it.width == th && it.height == minHeight
        }
        bestSize?.let { return it }

        //try to find size match aspect ratio and size is largest
        var suit = list.filter {
            1.0 * it.width / it.height == ratio
        }
            .sortedByDescending {
                it.width
            }
        bestSize = if (suit.isNotEmpty()) suit[0] else null
        bestSize?.let { return it }

        //just return first element
        return list[0]
    }

    /**
     * Any open camera is released first; if no camera reports the requested facing, mCamera stays
     * null.
     */
    private fun openCamera(cameraFacing: Int) {
        if (mCamera != null) {
            releaseCamera()
        }

        if (!supportCameraFacing(cameraFacing)) return

        mCamera = Camera.open(cameraFacing)

    }

    /**
     * Logs the supported preview and video sizes as JSON and sets the display orientation. It
     * picks the size from the video sizes, or from the preview sizes when the camera reports no
     * separate video list, then stores it for the texture matrix and turns on continuous video
     * focus if supported.
     */
    private fun initCameraParameter() {
        val parameters = mCamera?.parameters
        if (parameters != null) {
            //获取摄像头支持的PreviewSize列表 格式化
            var sizeList = parameters.supportedPreviewSizes
            val VideoSize = parameters.supportedVideoSizes ?: sizeList
            //格式化为 map 列表
            val list = ArrayList<HashMap<String, Any>>()

            for (size in sizeList) {
                val radio = size.width.toDouble() / size.height
                // Exact double comparison: 1280/720 is labelled "16:9" and 640/480 is labelled
                // "4:3"; any other ratio, such as 1.5, is logged as the number itself.
                var desc: String = when (radio) {
                    16.0 / 9.0 -> "16:9"
                    4.0 / 3.0 -> "4:3"
                    else -> radio.toString()
                }

                val map = HashMap<String, Any>()
                map["sizes"] = "${size.width}x${size.height}"
                map["desc"] = desc
                map["rate"] = radio
                list.add(map)

            }
            JLog.i(
                "supportedPreviewSizes",
                Gson().toJson(hashMapOf("supportedPreviewSizes" to list))
            )

            val VideoList = ArrayList<HashMap<String, Any>>()
            for (size in VideoSize) {
                val radio = size.width.toDouble() / size.height
                var desc: String = when (radio) {
                    16.0 / 9.0 -> "16:9"
                    4.0 / 3.0 -> "4:3"
                    else -> radio.toString()
                }
                val map = HashMap<String, Any>()
                map["sizes"] = "${size.width}x${size.height}"
                map["desc"] = desc
                map["rate"] = radio
                VideoList.add(map)
            }
            JLog.i("supportedVideoSizes", Gson().toJson(hashMapOf("supportedVideoSizes" to VideoList)))

            initCameraDisplayOrientation(this)
            val previewSize = getPropPreviewSize(VideoSize, SUGGEST_WIDTH, SUGGEST_HEIGHT)

            JLog.i("previewSize", "${previewSize.width}x${previewSize.height}")
            orgPreviewWidth = previewSize.width
            orgPreviewHeight = previewSize.height
            parameters.setPreviewSize(previewSize.width, previewSize.height)

            //实现自动对焦
            if (parameters.supportedFocusModes
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
            ) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                mCamera?.cancelAutoFocus()
            }
            mCamera?.parameters = parameters
        }
    }


    /**
     * Posted from startRecord with the video duration as delay, so the recording ends when the
     * video does and moves on to the preview.
     */
    private val stopRecorderRunnable = Runnable {
        JLog.e("stopRecorderRunnable", "stopRecord()")
        stopRecord(false)
    }

    /**
     * After stop, a non-user stop opens VideoPreviewActivity with the source path, the recorded
     * path and the extras, then finishes. A failure is reported with code 143424 and shows a toast
     * only for an automatic stop, and no navigation happens.
     */
    private fun stopRecord(byUser: Boolean) {
        try {
            val s = System.currentTimeMillis()
            JLog.i("mediaRecorder", "stop record at $s")

            mediaRecorder?.stop()
            // Long division by 1000 logs whole seconds, so anything under one second shows as 0.
            JLog.i(
                "mediaRecorder",
                "stop---->>保存成功耗时:${(System.currentTimeMillis() - s) / 1000}"
            )
            if (!byUser) {
                VideoPreviewActivity.start(
                    this,
                    videoPath,
                    recordVideoPath,
                    resourceVideoEntity,
                    monthTest,
                    instClass
                )
                finish()
            }
        } catch (throwable: Exception) {
            CrashReportHelper.catchException(throwable, 143424)
            if (!byUser) {
                ToastUtil.toast(this, "stop失败")
            }

            JLog.e("mediaRecorder", "stop fail:$throwable")
        }
    }

    /**
     * Combines the sensor mounting angle with the screen rotation. Example: a front sensor at 270
     * with rotation 0 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90. A back sensor at
     * 90 with rotation 0 gives 90.
     */
    private fun initCameraDisplayOrientation(activity: Activity) {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(mCameraFacing, info)
        val rotation = activity.windowManager.defaultDisplay
            .rotation
        val degrees = when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        var result: Int
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360
            result = (360 - result) % 360  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360
        }
        mDisplayOrientation = result
        val cameraParams = mCamera?.parameters

        mCamera?.setDisplayOrientation(mDisplayOrientation)
        if (cameraParams != null) {
            cameraParams.setRotation(mDisplayOrientation)
            mCamera?.parameters = cameraParams
        }
        JLog.i("屏幕的旋转角度 : $rotation")
        JLog.i("setDisplayOrientation(result) : $mDisplayOrientation")
    }


    /**
     * Scans every camera id and returns true on the first one whose facing matches.
     */
    private fun supportCameraFacing(cameraFacing: Int): Boolean {
        val cameraInfo = Camera.CameraInfo()
        val size = Camera.getNumberOfCameras()
        for (i in 0 until size) {
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == cameraFacing) return true
        }
        return false
    }


    private fun startRecord(from: String) {
        // Reads the current duration field and texture at call time, so callers need not pass
        // state.
        startRecord(videoDuration, surfaceView.surfaceTexture, from)
    }


    /**
     * With a null texture, returns false without touching the camera. Any exception while opening
     * or starting the preview releases the camera and returns false, so a later call can try
     * again.
     */
    private fun initCamera(surfaceTexture: SurfaceTexture?): Boolean {
        var initSuccess = false
        surfaceTexture?.let {
            try {
                openCamera(mCameraFacing)
                initCameraParameter()
                mCamera?.setPreviewTexture(surfaceTexture)
                mCamera?.startPreview()
                initSuccess = true

            } catch (throwable: Exception) {
                CrashReportHelper.catchException(throwable, 143425)
                releaseCamera()
                initSuccess = false
            }
        }
        return initSuccess
    }

    /**
     * The parameter shadows the field of the same name. The camera must be set up before the
     * recorder, because initMediaRecorder unlocks mCamera and hands it to MediaRecorder.
     * Recording, playback and the timed stop start only when all gates pass; a failure there shows
     * a toast and reports code 143420.
     */
    private fun startRecord(videoDuration: Long?, surfaceTexture: SurfaceTexture?, from: String) {
        JLog.i(
            "handleStartRecord",
            "from:${from} -->>initCameraSuccess:$initCameraSuccess,initMediaRecorderSuccess:$initMediaRecorderSuccess"
        )

        if (!isCountDownFinish)
            return

        if (!initCameraSuccess) {
            initCameraSuccess = initCamera(surfaceTexture)
        }

        if (initCameraSuccess && !initMediaRecorderSuccess) {
            initMediaRecorderSuccess = initMediaRecorder()
        }

        JLog.i(
            "handleStartRecord",
            "from:${from} -->>videoDuration:${videoDuration},surfaceTexture:${surfaceView.surfaceTexture == null},isCountDownFinish:${isCountDownFinish}"
        )

        if (videoDuration != null && videoDuration > 0 && isCountDownFinish && initCameraSuccess && initMediaRecorderSuccess) {
            try {
                mediaRecorder?.start()
                simplePlayer?.play(true)
                recordHandle.postDelayed(stopRecorderRunnable, videoDuration)
            } catch (throwable: Exception) {
                ToastUtil.toast(this, "录制视频失败")
                JLog.e("startRecord", throwable)
                CrashReportHelper.catchException(throwable, 143420)
            }

        }
    }

    private fun initMediaRecorder(): Boolean {
        try {
            // Each prepare writes to a new random file in the external cache directory;
            // recordVideoPath is what stopRecord passes to the preview.
            recordVideoPath = File(externalCacheDir, "${UUID.randomUUID()}.mp4").absolutePath

            if (mediaRecorder == null) {
                mediaRecorder = MediaRecorder()
            } else {
                // An existing recorder is reset to its idle state so it can be configured again.
                mediaRecorder?.reset()
            }

            mediaRecorder?.setOnErrorListener { _, what, extra ->
                JLog.e("mediaRecorder", "onError what:$what,extra:$extra")
            }
            mediaRecorder?.setOnInfoListener { _, what, extra ->
                JLog.i("mediaRecorder", "onInfo what:$what,extra:$extra")
            }

            val parameters = mCamera?.parameters
            if (parameters != null) {
                val VideoSize = parameters.supportedVideoSizes ?: parameters.supportedPreviewSizes

                val previewVideoSize =
                    getPropPreviewSize(VideoSize, SUGGEST_WIDTH, SUGGEST_HEIGHT)
                JLog.i(
                    "previewVideoSize",
                    "${previewVideoSize.width}x${previewVideoSize.height}"
                )
                val videoHeight = previewVideoSize.height
                val videoWidth = previewVideoSize.width

                // Camera.unlock must come before MediaRecorder.setCamera so the recorder can use
                // the camera.
                mCamera?.unlock()
                mediaRecorder?.setCamera(mCamera)

                //前置
                if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // 270 for the front camera and 90 for the back camera, the rotation the player
                    // applies to the saved file.
                    mediaRecorder?.setOrientationHint(270)
                } else {
                    //后置
                    mediaRecorder?.setOrientationHint(90)
                }
                // MediaRecorder needs this order: sources, then output format, then output file,
                // size and encoders, then prepare last.
                mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
                mediaRecorder?.setVideoSource(MediaRecorder.VideoSource.CAMERA)
                mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                mediaRecorder?.setOutputFile(recordVideoPath)
                mediaRecorder?.setVideoSize(videoWidth, videoHeight)
                mediaRecorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                // 44.1 kHz stereo AAC at 64 kbps, with H.264 video at 800 kbps and 30 fps.
                mediaRecorder?.setAudioSamplingRate(44100)
                mediaRecorder?.setAudioEncodingBitRate(64000)
                mediaRecorder?.setAudioChannels(2)
                mediaRecorder?.setVideoEncodingBitRate(800000)
                mediaRecorder?.setVideoFrameRate(30)
                mediaRecorder?.prepare()
            }
            JLog.e("mediaRecorder", "prepare:成功")
            return true
        } catch (throwable: Exception) {
            // On failure the recorder is freed and its flag cleared; startRecord stores the
            // returned false and will try again on its next call.
            releaseMediaRecorder()
            CrashReportHelper.catchException(throwable, 143421)
            JLog.e("mediaRecorder", "prepare:$throwable")
            throwable.printStackTrace()
            return false
        }
    }


    /**
     * Clears initCameraSuccess even when no camera is open, so the flag always agrees with the
     * released state.
     */
    private fun releaseCamera() {
        mCamera?.let {
            it.stopPreview()
            it.setPreviewCallback(null)
            it.release()
            mCamera = null
        }
        initCameraSuccess = false
    }

    private fun releaseMediaRecorder() {
        mediaRecorder?.release()
        mediaRecorder = null
        initMediaRecorderSuccess = false
    }

    private fun releasePlayer() {
        simplePlayer?.stop(true)
        simplePlayer?.release()
        simplePlayer = null
    }


    /**
     * Full teardown used by onSurfaceTextureDestroyed and onDestroy, so it may run twice; each
     * step is null-guarded or clears its own field.
     */
    private fun release() {
        stopCountDown()
        videoDuration = null
        recordHandle.removeCallbacks(stopRecorderRunnable)
        releasePlayer()
        releaseMediaRecorder()
        releaseCamera()
        JLog.i("restartRecord", "releaseResource")
    }


    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    companion object {

        /**
         * The extra keys must match what onCreate reads; the InstClass goes under "classId".
         */
        fun start(
            context: Context,
            path: String?,
            resourceVideoEntity: ResourceVideoEntity?,
            monthTest: MonthTest?,
            instClass: InstClass?
        ) {

            val starter = Intent(context, RecordingActivity::class.java)
            starter.putExtra("videoPath", path)
            starter.putExtra("data", resourceVideoEntity)
            starter.putExtra("monthTest", monthTest)
            starter.putExtra("classId", instClass)
            context.startActivity(starter)
        }
    }


}
