/*
 * Shows a check-in screen for one MonthTest and one class. onCreate reads the MonthTest and class
 * list from the launch Intent and picks a class. getCheckInData then loads that class's lesson
 * videos into mVideoList and mUnCheckInVideoList, which drive the cover, the play-list button and
 * the check-in button. Tapping check-in leads to openRecordingActivity, which needs record
 * permission and then uses either a cached video file or a download dialog. A bound CheckInService
 * reports task progress through a listener that swaps the check-in button for a progress bar.
 * EventBus events reload the data after a check-in or hide overlays, and both EventBus
 * registration and the service binding start in onCreate and end in onDestroy.
 */
package com.telrilio.parent.module.checkin

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.telrilio.parent.R
import com.telrilio.parent.common.Constant
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.event.CheckInEvent
import com.telrilio.parent.event.DismissCheckInfoLayout
import com.telrilio.parent.event.DismissTopMessageEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.checkin.bean.CheckInEntity
import com.telrilio.parent.module.checkin.bean.CheckInResult
import com.telrilio.parent.module.checkin.bean.CheckInTask
import com.telrilio.parent.module.checkin.model.CheckInModel
import com.telrilio.parent.module.common.getCheckInDownloadDir
import com.telrilio.parent.module.media.VideoListBottomSheetDialog
import com.telrilio.parent.module.media.VideoTaskPlayActivity
import com.telrilio.parent.module.media.bean.ResourceVideoEntity
import com.telrilio.parent.module.study.CancelException
import com.telrilio.parent.module.study.CheckInService
import com.telrilio.parent.module.study.ChooseClassDialog
import com.telrilio.parent.module.study.DownloadDialog
import com.telrilio.parent.module.study.RecordingActivity
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.module.study.bean.MonthTest
import com.telrilio.parent.music.PlayManager
import com.telrilio.parent.utils.loadImage
import com.jiongbull.jlog.JLog
import com.melmemex.OnItemClickListener
import com.melmemex.app.BaseActivity
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.statusbar.StatusBarCompat
import com.melmemex.utils.DataFormatUtil
import com.melmemex.utils.IntentUtil
import com.melmemex.utils.MD5Utils
import com.melmemex.utils.SystemUIUtils
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.addStatusBarView
import com.melmemex.utils.changeVisible
import com.melmemex.utils.switchVisible
import com.melmemex.widget.EmptyView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.wizchen.topmessage.TopMessageManager

import java.io.File
import java.io.Serializable

import kotlinx.android.synthetic.main.activity_check_in.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class CheckInActivity : BaseActivity() {
    /**
     * Class whose check-in data is shown; it stays null when the launch list is empty, so retry
     * and CheckInEvent reloads do nothing then.
     */
    private var currentClass: InstClass? = null
    /**
     * Set only when the Intent carries a MonthTest; otherwise onCreate finishes before anything
     * reads it.
     */
    private lateinit var monthTest: MonthTest
    private lateinit var instClassList: ArrayList<InstClass>
    /**
     * Subset of mVideoList whose isCompleted is false; cleared and refilled on every successful
     * load, and the check-in button picks videos from it.
     */
    val mUnCheckInVideoList = ArrayList<ResourceVideoEntity>()
    /**
     * Every video of the current class's lessons from the last successful load, in response order;
     * its first item fills the cover area.
     */
    val mVideoList = ArrayList<ResourceVideoEntity>()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_in)
        setNavigationBack(toolbar_view)
        // Registered before the MonthTest check so that onDestroy, which always unregisters, stays
        // balanced even when the activity finishes at once.
        EventBus.getDefault().register(this)
        layout_container.addStatusBarView()
        
        btn_my_product.setOnClickListener { ToastUtil.toast(this,"暂未开放，敬请期待哦~") }

        // Bound before the Intent is checked; onDestroy unbinds in every case.
        bindCheckInService()
        
        // Without a MonthTest extra the whole block is skipped and the elvis branch finishes the
        // activity, e.g. after start(context, null).
        intent?.getParcelableExtra<MonthTest>("monthTest")?.apply {
            monthTest = this
            // A null list, as passed by the two-argument start, becomes an empty list and leads to
            // updateClassInfo(null).
            instClassList = intent?.getParcelableArrayListExtra("class_list") ?: arrayListOf()
            // An absent or null classId reads as -1; if no class matches the id, the first class
            // of the list is used.
            val classId = intent?.getIntExtra("classId", -1) ?: -1

            // A non-positive endTime leaves tv_check_in at its layout text.
            endTime.let {
                if (it > 0L) {
                    tv_check_in.text = "截止日期:" + DataFormatUtil.formatUnixTime(it, "yyyy-MM-dd")
                }
            }

            tv_title_class_name.isEnabled = this.isCurrentTask
            if (instClassList.isNotEmpty()) {
                val currentClass = instClassList.find {
                    it.instStudentCourseId == classId
                } ?: instClassList[0]
                this@CheckInActivity.currentClass = currentClass
                getCheckInData(currentClass, this)
                updateClassInfo(currentClass)
                tv_title_class_name.setOnClickListener { showDialog() }
            }else{
                updateClassInfo(null)
            }

            // Retry reruns the load and does nothing while no class is known.
            emptyView.setOnRetryListener { 
                currentClass?.let { getCheckInData(it,this) }
            }
            
        } ?: finish()
    }

    override fun initStateBar() {
        super.initStateBar()
        SystemUIUtils.setLayoutFullScreen(this)
        StatusBarCompat.setStatusBarDarkMode(this, true)
        StatusBarCompat.setStatusBarColor(this, 0)
    }

    private fun showDialog() {//选择班级
        val dialog = ChooseClassDialog.newInstance(currentClass, instClassList)
        // Picking a class updates the title and reloads with the same monthTest; the new load
        // rebuilds both video lists.
        dialog.onChooseClassListener = (object : ChooseClassDialog.OnChooseClassListener {
            override fun onChooseClass(instClass: InstClass) {
                currentClass = instClass
                updateClassInfo(instClass)
                getCheckInData(instClass, monthTest)
            }
        })
        dialog.show(supportFragmentManager, ChooseClassDialog.TAG)
    }

    /**
     * Title clickability comes from the class count, not the argument: with more than one class
     * the title is enabled and gets a down arrow; otherwise it is disabled and replaced by fixed
     * text, which also covers a null class.
     */
    private fun updateClassInfo(instClass: InstClass?) {
        val instClassName = instClass?.instClassName
        //班级名
        tv_title_class_name.text = instClassName

        val courseName = instClass?.courseName//项目名
        tv_course_name.text = courseName
        // The course label is hidden when the name is null or empty.
        tv_course_name.changeVisible(!courseName.isNullOrEmpty())
        //只有一个班级才显示 - 状态
        if (instClassList.size > 1) {
            tv_title_class_name.isEnabled = true
            val drawable =
                ContextCompat.getDrawable(this, R.drawable.ic_arrow_down)
            tv_title_class_name.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }else{
            tv_title_class_name.isEnabled = false
            tv_title_class_name.text = "阶段测试"
            tv_title_class_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }

    }

    /**
     * Public so other code can fill the cover area; with a null entity, as after an empty load,
     * the cover and title are cleared and the play button does nothing.
     */
    fun updateVideoInfo(videoEntity: ResourceVideoEntity?) {
        JLog.e("updateVideoInfo", videoEntity?.coverUrl.toString())
        iv_cover.loadImage(videoEntity?.coverUrl)
        tv_lesson_title.text = videoEntity?.courseMaterialName
        iv_play_video.setOnClickListener {
            // Audio from PlayManager is paused before the video screen opens.
            PlayManager.getInstance(this).pause()
            //播放视频
            videoEntity?.instClassId?.let {
                VideoTaskPlayActivity.start(this, it, arrayListOf(videoEntity))
            }
        }

        //添加视频列表选项
        btn_play_list.setOnClickListener(
            VideoPlaylistClickListener(
                this,
                videoEntity
            )
        )
    }

    /**
     * Set in onServiceConnected; null until the connection completes.
     */
    var checkInService: CheckInService? = null
    /**
     * Set true as soon as bindService is called, not only on connection, so a second
     * bindCheckInService call is a no-op and unBindCheckInService unbinds even before
     * onServiceConnected.
     */
    var isBindService: Boolean = false
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            isBindService = false
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            (service as CheckInService.CheckInBind).also {
                checkInService = it.service
                JLog.e("onServiceConnected", "onServiceConnected")
                checkInService?.progressListener = object : CheckInService.ProgressListener {
                    // Progress is a fraction and the label truncates it, e.g. 0.456 shows 45%;
                    // onProgress below does the same.
                    override fun onStart(checkInTask: CheckInTask, progress: Float) {
                        JLog.e(
                            "onServiceConnected",
                            "onStart-->>type:${checkInTask.type},progress:$progress"
                        )
                        layout_check_in_button.changeVisible(false)
                        layout_progress.changeVisible(true)
                        progressbar.setPercent(progress)
                        tv_progress.text = "${(progress * 100).toInt()}%"
                    }

                    // Success and failure both bring back the check-in button and hide the
                    // progress layout; on failure only the log differs.
                    override fun onSuccess(checkInTask: CheckInTask) {
                        layout_check_in_button.changeVisible(true)
                        layout_progress.changeVisible(false)
                    }

                    override fun onProgress(progress: Float) {
                        layout_check_in_button.changeVisible(false)
                        layout_progress.changeVisible(true)
                        progressbar.setPercent(progress)
                        tv_progress.text = "${(progress * 100).toInt()}%"
                    }

                    override fun onFail(exception: Throwable) {
                        if (exception is CancelException) {
                            JLog.e("ProgressListener", "取消上传")
                        } else {
                            JLog.e("ProgressListener", "失败:$exception")
                        }
                        layout_check_in_button.changeVisible(true)
                        layout_progress.changeVisible(false)
                    }
                }
                isBindService = true
            }
        }
    }

    private fun bindCheckInService() {
        if (!isBindService) {
            val intent = Intent(this, CheckInService::class.java)
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            isBindService = true
        }
    }

    private fun unBindCheckInService() {
        if (isBindService) {
            // The listener is cleared before unbinding so the service no longer refers to this
            // activity's views after destroy.
            checkInService?.progressListener = null
            unbindService(serviceConnection)
            isBindService = false
        }
    }

    /**
     * Loads the videos for one class and rebuilds both lists; checkInResult is passed only from
     * CheckInEvent and can schedule a CheckInResultRunnable after the refresh.
     */
    private fun getCheckInData(
        instClass: InstClass,
        monthTest: MonthTest?,
        checkInResult: CheckInResult? = null
    ) {
        emptyView.showLoading()
        monthTest ?: return
        // Work runs through io_main and is bound to DESTROY, so a result arriving after destroy is
        // dropped.
        CheckInModel.getCheckInData(instClass, monthTest)
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<ArrayList<CheckInEntity>>() {
                override fun onSuccess(t: ArrayList<CheckInEntity>?) {
                    mUnCheckInVideoList.clear() //未打卡
                    val list = ArrayList<ResourceVideoEntity>()
                    // Flattens entities into videos, and each video gets its entity's lesson id,
                    // cover, lesson name and course name. E.g. two entities with 2 and 1 videos,
                    // one of them completed, give a list of 3 and 2 unchecked videos.
                    t?.forEach {
                        it.cooperationVideoList?.forEach { video ->
                            video.apply {
                                courseLessonId = it.courseLessonId
                                coverUrl = it.courseCoverUrl
                                courseLessonName = it.courseLessonName
                                courseName = it.courseName
                                //instClassId 为instStudentCourseId
                                instClassId = instClass.instStudentCourseId
                                list.add(this)
                                if (!this.isCompleted) {
                                    mUnCheckInVideoList.add(this)
                                }

                            }
                        }
                    }
                    mVideoList.clear()
                    mVideoList.addAll(list)
                    updateVideoInfo(mVideoList.getOrNull(0))
                    //set button
                    btn_play_list.switchVisible(list.size > 1)
                    // hasCheckIn is captured per load, and the click listener below keeps the
                    // value from the load that set it.
                    val hasCheckIn = mUnCheckInVideoList.isNotEmpty()
                    check_in_button.isSelected = hasCheckIn
                    // The info layout appears only while the user has not marked it read and
                    // something is left to check in.
                    layout_info.switchVisible(!UserManager.hasReadCheckInfo() && hasCheckIn)
                    // The example above gives setProgress(2, 3).
                    check_in_button.setProgress(mUnCheckInVideoList.size, mVideoList.size)
                    check_in_button.setOnClickListener {
                        // With several unchecked videos the user picks one from a bottom sheet;
                        // with exactly one it opens directly; with none a toast is shown.
                        if (hasCheckIn) {
                            UserManager.markReadCheckInfo()
                            if (mUnCheckInVideoList.size > 1) {
                                val checkInDialog = VideoListBottomSheetDialog.newInstance(
                                    mUnCheckInVideoList,
                                    "打卡列表"
                                )
                                checkInDialog.onItemClickListener = object : OnItemClickListener {
                                    override fun onItemClick(
                                        group: ViewGroup,
                                        view: View,
                                        position: Int
                                    ) {
                                        // getOrNull guards positions outside the list; the sheet
                                        // is dismissed allowing state loss before the recording
                                        // flow opens.
                                        mUnCheckInVideoList.getOrNull(position)?.let {
                                            checkInDialog.dismissAllowingStateLoss()
                                            openRecordingActivity(it)
                                        }
                                    }
                                }
                                checkInDialog.show(supportFragmentManager, "checkInDialog")
                            } else {
                                openRecordingActivity(mUnCheckInVideoList[0])
                            }
                        } else {
                            ToastUtil.toast(this@CheckInActivity, "暂不支持修改")
                        }
                    }

                    if (mVideoList.isNotEmpty()) {
                        emptyView.showContent()
                        checkInResult?.apply {
                            JLog.e("checkInResult", this.toString())
                            // The result runnable is posted only when the new list is non-empty
                            // and the result is completed with canReceiveCoin, delayed 100 ms
                            // beyond EmptyView.DELAY_TIME.
                            if (list.isNotEmpty() && isCompleted && canReceiveCoin) {
                                Handler().postDelayed(
                                    CheckInResultRunnable(this),
                                    EmptyView.DELAY_TIME + 100
                                )
                            }
                        }
                    } else {
                        emptyView.showNoData("暂无打卡任务")
                    }
                }

                // The error view offers retry through the listener set in onCreate.
                override fun onFail(e: Throwable) {
                    super.onFail(e)
                    emptyView.showError()
                }
            })
    }

    /**
     * Holds the chosen video between the public openRecordingActivity and the no-argument one,
     * which must read it from a field because EasyPermissions reruns it without arguments after
     * request 104 is granted.
     */
    private var videoEntity: ResourceVideoEntity? = null
    @AfterPermissionGranted(104)
    private fun openRecordingActivity() {
        if (EasyPermissions.hasPermissions(
                this, *Constant.Permission.RECORD_PERMISSION
            )
        ) {
            // The cached file is named by the MD5 of the video URL inside the check-in download
            // dir; when it exists, recording starts with its path, otherwise a non-cancelable
            // DownloadDialog is shown.
            val downloadUrl = File(
                getCheckInDownloadDir(this),
                MD5Utils.stringToMD5(videoEntity?.videoUrl)
            )
            JLog.e("downloadUrl", downloadUrl.absolutePath)
            if (downloadUrl.exists()) {
                RecordingActivity.start(this, downloadUrl.absolutePath, videoEntity, monthTest, currentClass)
            } else {
                DownloadDialog.newInstance(videoEntity, monthTest,currentClass).also {
                    it.isCancelable = false
                    it.show(supportFragmentManager, DownloadDialog.TAG)
                }
            }
        } else {
            // Request code 104 matches the annotation, so a grant reruns this method.
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.permissions_record, getString(R.string.app_name)),
                104,
                *Constant.Permission.RECORD_PERMISSION
            )
        }
    }

    /**
     * Entry point from the check-in button; an empty or null videoUrl stops with a toast before
     * any permission check.
     */
    fun openRecordingActivity(videoEntity: ResourceVideoEntity) {
        this.videoEntity = videoEntity
        if (!videoEntity.videoUrl.isNullOrEmpty()) {
            openRecordingActivity()
        } else {
            ToastUtil.toast(this, "视频地址为空")
        }
    }

    /**
     * Runs for any denied request. If some permission is permanently denied, the positive button
     * opens the app's detail settings with code 400; otherwise it calls openRecordingActivity
     * again, which asks again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        AlertDialog.Builder(this).setTitle(getString(R.string.remind))
            .setCancelable(false)
            .setMessage(getString(R.string.request_permissions_fail))
            .setPositiveButton(
                getString(R.string.Permissions_prompt),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        if (EasyPermissions.somePermissionPermanentlyDenied(
                                this@CheckInActivity, perms
                            )
                        ) {
                            IntentUtil.openAppDetail(
                                this@CheckInActivity,
                                400
                            )
                        } else {
                            openRecordingActivity()
                        }
                    }
                }).setNegativeButton(
                getString(R.string.cancel),
                PermissionsDeniedCancelListener
            ).show()
    }

    /**
     * Reloads the current class and passes the result along, so a completed, coin-eligible
     * check-in can trigger CheckInResultRunnable; nothing happens without a current class.
     */
    @Subscribe
    fun onReceivedEvent(checkInEvent: CheckInEvent) {
        currentClass?.let {
            getCheckInData(it, monthTest, checkInEvent.checkInResult)
        }
    }

    @Subscribe
    fun onReceivedEvent(dismissCheckInfoLayout: DismissCheckInfoLayout) {
        layout_info.switchVisible(false)
    }

    @Subscribe
    fun onReceivedEvent(dismissTopMessageEvent: DismissTopMessageEvent) {
        TopMessageManager.hideMessage(this)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unBindCheckInService()
    }

    companion object {
        /**
         * Starts with no class id or list, so the screen shows no class and loads nothing.
         */
        fun start(context: Context, monthTest: MonthTest?) {
            start(context, monthTest, null, null)
        }

        fun start(
            context: Context,
            monthTest: MonthTest?,
            instClassId: Int?,
            classList: ArrayList<InstClass>?
        ) {
            val intent = Intent(context, CheckInActivity::class.java)
            intent.putParcelableArrayListExtra("class_list", classList)
            intent.putExtra("monthTest", monthTest)
            // The Int? is boxed as Serializable so that null can be stored; onCreate then reads -1
            // through getIntExtra.
            intent.putExtra("classId", instClassId as Serializable?)
            context.startActivity(intent)
        }
    }
}
