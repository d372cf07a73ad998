/*
 * Shows and edits the profile of the current child: name, English name, gender, grade, birthday
 * and avatar. onCreate fills the views from UserManager's current child and wires each row to a
 * dialog, picker or photo flow. Each edit sends one field through UserModel.modifyUserProfile, and
 * only on success does it update the view, UserManager and currentChild, sometimes posting an
 * EventBus event for other screens. Avatar changes go through PhotoManager, which needs the
 * activity's result and saved-state callbacks forwarded, then UploadManager, then a profile update
 * with the uploaded file key.
 */
package com.telrilio.parent.module.user

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.telrilio.parent.R
import com.telrilio.parent.common.AlterDialog
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.event.ChangeAvatarEvent
import com.telrilio.parent.event.ChangeNameEvent
import com.telrilio.parent.event.UpdateChildEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.bean.FileInfo
import com.telrilio.parent.module.user.bean.Child
import com.telrilio.parent.module.user.model.UserModel
import com.telrilio.parent.utils.ChineseInputFilter
import com.telrilio.parent.utils.EnglishInputFilter
import com.telrilio.parent.utils.UploadManager
import com.telrilio.parent.widget.DatePicker
import com.telrilio.parent.widget.HeadwearAvatar
import com.jiongbull.jlog.JLog
import com.melmemex.app.BaseActivity
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.photo.PhotoManager
import com.melmemex.utils.DataFormatUtil
import com.melmemex.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.functions.Consumer

import java.io.File
import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class UserProfileActivity : BaseActivity() {
    /**
     * Kept so the input callback and onDestroy can dismiss it; the grade click also assigns
     * modifyEnglishNameDialog, so that field holds whichever of those two dialogs was opened last.
     */
    var modifyChineseNameDialog: AlterDialog? = null
    var modifyEnglishNameDialog: AlterDialog? = null
    /**
     * Working copy of the child, replaced after each successful edit by UserManager's returned
     * child and by UpdateChildEvent; the birthday picker reads its start date from here.
     */
    var currentChild: Child? = null

    private var uploadManager: UploadManager? = null
    private lateinit var photoManager: PhotoManager

    /**
     * Taking and choosing a photo both check for all three permissions, so neither path runs until
     * storage and camera are granted.
     */
    private val photoPerms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any view setup so an UpdateChildEvent posted during creation is not
        // missed; unregistered in onDestroy.
        EventBus.getDefault().register(this)
        setContentViewWithCenterToolbar(R.layout.activity_user_profile)
        setCenterTitle("宝贝资料")
        currentChild = UserManager.getCurrentChild()
        updateUserInfo(currentChild)

        // The crop listener is the only route from a finished photo into modifyHeadImage, and
        // PhotoManager only reaches it through handleActivityResult.
        photoManager = PhotoManager(this, true)
        photoManager.setCropPhotoListener(object : PhotoManager.CropPhotoListener {
            override fun cropSuccess(file: File, path: String?) {
                modifyHeadImage(file, currentChild)
            }
        })
        // Called even when savedInstanceState is null on a first launch, restoring whatever
        // PhotoManager saved in onSaveInstanceState.
        photoManager.onRestoreInstanceState(savedInstanceState)

        val headImgList = arrayListOf("拍照", "相册")
        findViewById<HeadwearAvatar>(R.id.layout_headImg).setOnClickListener {
            // List position 0 is the first entry of headImgList and starts a camera capture; any
            // other position opens photo picking.
            AlterDialog.Builder(this)
                    .list(headImgList)
                    .listCallback { _, position ->
                        if (position == 0) onTakePhoto() else onChoosePhoto()
                    }
                    .show()
        }
        findViewById<LinearLayout>(R.id.layout_chinese_name).setOnClickListener { modifyChineseName() }

        // UNKNOW is left out of the choices, and the callback indexes this same filtered list, so
        // the label tapped and the value sent always match.
        val genderList = Gender.values().filter { it != Gender.UNKNOW }
        findViewById<LinearLayout>(R.id.layout_gender).setOnClickListener {
            AlterDialog.Builder(this)
                    .list(genderList.map { it.displayName })
                    .listCallback { _, position -> modifyGender(genderList[position]) }
                    .show()
        }

        val gradeList = GradeType.values().filter { it != GradeType.UNKNOW }
        findViewById<LinearLayout>(R.id.layout_grade).setOnClickListener {
            modifyEnglishNameDialog = AlterDialog.Builder(this)
                    .list(gradeList.map { it.title })
                    .listCallback { _, position -> modifyGrade(gradeList[position]) }
                    .show()
        }

        findViewById<LinearLayout>(R.id.layout_english_name).setOnClickListener { modifyEnglishName() }
        findViewById<LinearLayout>(R.id.layout_birthday).setOnClickListener {
            // Elvis binds tighter than the comparison, so this reads (birthdaySec ?: 0) > 0; a
            // null or non-positive birthday opens the picker at its default date.
            val picker = if (currentChild?.birthdaySec ?: 0L > 0) {
                val calendar = Calendar.getInstance()
                // birthdaySec holds seconds and Calendar takes milliseconds, e.g. 1000000000 s
                // becomes 1000000000000 ms.
                calendar.timeInMillis = (currentChild?.birthdaySec ?: 0L) * 1000
                // Calendar months start at 0 and the picker's at 1, so January (0) is passed as 1.
                DatePicker.newInstance(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
            } else {
                DatePicker.newInstance()
            }
            picker.onDateChooseListener = (object : DatePicker.OnDateChooseListener {
                override fun onDateChoose(year: Int, month: Int, dayOfMonth: Int) {
                    val calendar = Calendar.getInstance()
                    // Undoes the +1 above; the time of day is whatever getInstance returned, and
                    // dividing by 1000 drops the milliseconds, giving whole seconds for
                    // modifyBirthday.
                    calendar.set(year, month - 1, dayOfMonth)
                    modifyBirthday(calendar.timeInMillis / 1000)
                }
            })
            picker.show(supportFragmentManager, "DatePickerDialogFragment")
        }
        findViewById<TextView>(R.id.tv_change_headwear).setOnClickListener(View.OnClickListener {
            ChangeHeadwearActivity.start(this)
        })
    }

    /**
     * A null child leaves every field as it was rather than clearing it.
     */
    private fun updateUserInfo(userInfo: Child?) {
        if (userInfo != null) {
            findViewById<AppCompatTextView>(R.id.tv_chinese_name).text = userInfo.chineseName
            findViewById<AppCompatTextView>(R.id.tv_english_name).text = userInfo.englishName
            findViewById<AppCompatTextView>(R.id.tv_gender).text = Gender.parse(userInfo.gender).displayName

            updateHeadImg(userInfo)
            findViewById<AppCompatTextView>(R.id.tv_grade).text = userInfo.gradeText
            updateBirthday(userInfo.birthdaySec)
        }
    }

    fun updateHeadImg(child: Child?) {
        findViewById<HeadwearAvatar>(R.id.layout_headImg).setAvatarByChild(child)
    }

    /**
     * A null or non-positive value sets the text to null, which leaves the birthday row empty;
     * otherwise seconds are formatted as yyyy-MM-dd.
     */
    fun updateBirthday(birthdaySec: Long?) {
        var birthdayText: String? = null
        if (birthdaySec != null && birthdaySec > 0) {
            birthdayText = DataFormatUtil.formatUnixTime(birthdaySec, "yyyy-MM-dd")
        }
        findViewById<AppCompatTextView>(R.id.tv_birthday).text = birthdayText
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with onRestoreInstanceState in onCreate so PhotoManager's state survives the
        // activity being recreated.
        photoManager.onSaveInstanceState(outState)
    }

    /**
     * Replaces the child wholesale and pushes its avatarFrameUrl into UserManager as the headwear,
     * then redraws every field from the new child.
     */
    @Subscribe
    fun onReceiveEvent(updateChildEvent: UpdateChildEvent) {
        currentChild = updateChildEvent.child
        UserManager.updateCurrentChild(headwear = currentChild?.avatarFrameUrl)
        updateUserInfo(currentChild)
    }

    /**
     * Ties request code 102 to this method so EasyPermissions can call it again once the requested
     * permissions are granted, which then reaches takePhoto.
     */
    @AfterPermissionGranted(102)
    fun onTakePhoto() {
        if (EasyPermissions.hasPermissions(this, *photoPerms)) {
            photoManager.takePhoto()
        } else {
            // The rationale text is the permissions_photo string formatted with the app name.
            EasyPermissions.requestPermissions(this, getString(R.string.permissions_photo, getString(R.string.app_name)), 102, *photoPerms)
        }
    }

    /**
     * Same as onTakePhoto but with request code 103, so a grant resumes photo choosing instead of
     * capture.
     */
    @AfterPermissionGranted(103)
    fun onChoosePhoto() {
        if (EasyPermissions.hasPermissions(this, *photoPerms)) {
            photoManager.choosePhoto()
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permissions_photo, getString(R.string.app_name)), 103, *photoPerms)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // PhotoManager receives every result and handles its own request codes; cropSuccess fires
        // from here.
        photoManager.handleActivityResult(requestCode, resultCode, data)
    }

    fun modifyGender(gender: Gender) {
        // bindUntilEvent(DESTROY) ends the request when the activity is destroyed, so onSuccess
        // does not run against a destroyed activity.
        UserModel.modifyUserProfile(gender = gender).compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                    override fun onSuccess(data: Any?) {
                        findViewById<AppCompatTextView>(R.id.tv_gender).text = gender.displayName
                        // updateCurrentChild returns the updated child or null; currentChild and
                        // the avatar change only when it is non-null, but the gender text is
                        // already set above.
                        val userInfo = UserManager.updateCurrentChild(gender = gender)
                        if (userInfo != null) {
                            currentChild = userInfo
                            // The head image is redrawn from the updated child and
                            // ChangeAvatarEvent is posted so other screens redraw it too.
                            updateHeadImg(userInfo)
                            EventBus.getDefault().post(ChangeAvatarEvent(userInfo))
                        }
                        ToastUtil.toast(this@UserProfileActivity, "修改性别成功")
                    }
                })
    }

    fun modifyGrade(grade: GradeType) {
        UserModel.modifyUserProfile(gradeType = grade).compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                    override fun onSuccess(data: Any?) {
                        findViewById<AppCompatTextView>(R.id.tv_grade).text = grade.title
                        // Unlike gender, a grade change posts no event, so only this screen and
                        // UserManager see it.
                        val userInfo = UserManager.updateCurrentChild(gradeType = grade)
                        if (userInfo != null) {
                            currentChild = userInfo
                        }
                        ToastUtil.toast(this@UserProfileActivity, "修改年级成功")
                    }
                })
    }

    fun modifyBirthday(birthday: Long) {
        UserModel.modifyUserProfile(birthday = birthday).compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                    override fun onSuccess(data: Any?) {
                        // The view shows the submitted seconds directly, not a value read back
                        // from the server.
                        updateBirthday(birthday)
                        val userInfo = UserManager.updateCurrentChild(birthday = birthday)
                        if (userInfo != null) {
                            currentChild = userInfo
                        }
                        ToastUtil.toast(this@UserProfileActivity, "修改生日成功")
                    }
                })
    }

    /**
     * Two requests in sequence: upload the file, then save the returned fileKey to the profile and
     * show the returned fileUrl; a failed upload never reaches the profile request.
     */
    private fun modifyHeadImage(file: File, currentUserInfo: Child?) {
        // Shown by hand because the upload has no BaseSubscriber; it is dismissed on upload
        // success or failure, before the second request brings up its own progress dialog.
        getProgressDialog(false).show()
        // Created once on first use and reused for later avatar changes.
        if (uploadManager == null) {
            uploadManager = UploadManager()
        }
        uploadManager?.upload(file, "inst_student_avatar")
                ?.compose(bindUntilEvent(ActivityEvent.DESTROY))
                ?.subscribe(Consumer<FileInfo> {
                    dismissProgressDialog()
                    UserModel.modifyUserProfile(avatar = it.fileKey)
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .compose(RxSchedulerHelper.io_main())
                            .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                                override fun onSuccess(data: Any?) {
                                    // The profile stores the fileKey, but UserManager and the
                                    // avatar view get fileUrl, since that is what setAvatarByChild
                                    // draws.
                                    val userInfo = UserManager.updateCurrentChild(avatarUrl = it.fileUrl)
                                    // Called even when userInfo is null, unlike the currentChild
                                    // update and event below.
                                    findViewById<HeadwearAvatar>(R.id.layout_headImg).setAvatarByChild(userInfo)
                                    if (userInfo != null) {
                                        currentChild = userInfo
                                        EventBus.getDefault().post(ChangeAvatarEvent(userInfo))
                                    }
                                    ToastUtil.toast(this@UserProfileActivity, "头像修改成功")
                                }

                            })
                }, Consumer<Throwable> {
            dismissProgressDialog()
            JLog.e("UploadManager", it)
            ToastUtil.toast(this@UserProfileActivity, "上传头像失败")
        })
    }

    private fun modifyChineseName() {
        // Read from the view, so the comparison below is against what is on screen, not against
        // currentChild.
        val oldName = findViewById<AppCompatTextView>(R.id.tv_chinese_name).text
        modifyChineseNameDialog = AlterDialog.Builder(this)
                .centerTitle("修改中文名")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .maxLength(7)
                .inputFilter(ChineseInputFilter())
                .input(oldName.toString(), "请输入中文名", object : AlterDialog.InputCallback {
                    override fun onInput(dialog: AlterDialog, input: CharSequence?): Boolean {
                        // Null or empty input shows a toast and returns false, sending no request.
                        if (input == null || input.isEmpty()) {
                            ToastUtil.toast(this@UserProfileActivity, "姓名不能为空")
                            return false
                        }
                        modifyChineseNameDialog?.dismiss()
                        val newName = input.toString()
                        // An unchanged name dismisses the dialog without a request but still
                        // returns true.
                        if (newName != oldName) {
                            // The name is the first positional argument of modifyUserProfile,
                            // unlike the named arguments used for the other fields.
                            UserModel.modifyUserProfile(newName)
                                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                    .compose(RxSchedulerHelper.io_main())
                                    .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                                        override fun onSuccess(data: Any?) {
                                            ToastUtil.toast(this@UserProfileActivity, "修改中文名成功")
                                            val userInfo = UserManager.updateCurrentChild(newName)
                                            if (userInfo != null) {
                                                currentChild = userInfo
                                                // ChangeNameEvent carries the whole updated child so
                                                // listeners can read either name.
                                                EventBus.getDefault().post(ChangeNameEvent(userInfo))
                                            }
                                            findViewById<AppCompatTextView>(R.id.tv_chinese_name).text = newName
                                        }
                                    })
                        }
                        return true
                    }
                })
                .maxLength(7)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .show()
    }

    private fun modifyEnglishName() {
        // As with the Chinese name, the old value comes from the view text.
        val oldName = findViewById<AppCompatTextView>(R.id.tv_english_name).text
        modifyEnglishNameDialog = AlterDialog.Builder(this)
                .centerTitle("修改英文名")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .inputFilter(EnglishInputFilter())
                .maxLength(14)
                .input(oldName.toString(), "请输入英文名", object : AlterDialog.InputCallback {
                    override fun onInput(dialog: AlterDialog, input: CharSequence?): Boolean {
                        // No empty check here: any input, including blank, dismisses the dialog
                        // and is compared with the old name.
                        modifyEnglishNameDialog?.dismiss()
                        val newName = input.toString()
                        if (newName != oldName) {
                            UserModel.modifyUserProfile(englishName = newName)
                                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                    .compose(RxSchedulerHelper.io_main())
                                    .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                                        override fun onSuccess(data: Any?) {
                                            ToastUtil.toast(this@UserProfileActivity, "修改英文名成功")
                                            val userInfo = UserManager.updateCurrentChild(englishName = newName)
                                            findViewById<AppCompatTextView>(R.id.tv_english_name).text = newName
                                            if (userInfo != null) {
                                                currentChild = userInfo
                                                EventBus.getDefault().post(ChangeNameEvent(userInfo))
                                            }
                                        }
                                    })
                        }
                        return true
                    }
                })
                .maxLength(10)
                .show()
    }

    /**
     * Dismisses any name or grade dialog still open so none outlives the activity; EventBus is
     * unregistered first so no event arrives during teardown.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        modifyChineseNameDialog?.dismiss()
        modifyEnglishNameDialog?.dismiss()
    }

    companion object {
        /**
         * Launches the screen with no extras; everything shown comes from UserManager's current
         * child.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, UserProfileActivity::class.java))
        }
    }
}
