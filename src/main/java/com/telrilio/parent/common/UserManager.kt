/*
 * Keeps the parent's session in one MMKV instance: the UserEntity with token, mobile and children,
 * the current child's id, an organization logo URL and a check-in read flag. The current child is
 * found by matching the stored id against the entity's children list. Every update re-reads the
 * entity, changes it and writes it back through saveUserEntity. loginOut wipes the instance and
 * tears down the players and activities.
 */
package com.telrilio.parent.common

import android.content.Context
import android.text.TextUtils
import com.telrilio.parent.R
import com.telrilio.parent.crash.CrashReportHelper
import com.telrilio.parent.module.checkin.CheckInBroadcastReceiver
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.common.SystemProfileUtils
import com.telrilio.parent.module.media.exovideoplayer.ExoPlayerHelper
import com.telrilio.parent.module.user.ChooseChildActivity
import com.telrilio.parent.module.user.Gender
import com.telrilio.parent.module.user.GradeType
import com.telrilio.parent.module.user.LoginActivity
import com.telrilio.parent.module.user.bean.Child
import com.telrilio.parent.module.user.bean.UserEntity
import com.telrilio.parent.module.user.clearCache
import com.telrilio.parent.music.PlayManager
import com.melmemex.app.ActivityStackManager
import com.melmemex.utils.StringUtils
import com.melmemex.utils.ToastUtil
import com.tencent.mmkv.MMKV
import io.reactivex.Completable

object UserManager {
    /**
     * All keys share the instance with this id, so clearing it in loginOut removes every one of
     * them together.
     */
    const val MMKVID_USERPROFILE = "user_profile"
    const val MMKVKEY_USERINFO = "userinfo"
    const val MMKVKEY_CURRENT_CHILD_ID = "current_child_id"
    const val MMKVKEY_CURRENT_ORGANIZATION_LOGO = "current_organization_logo"
    const val MMKVKEY_HAS_READ_CHECKINFO = "hasReadCheckInfo"

    /**
     * A null entity or empty token leaves the stored value unchanged, so updateToken("") does
     * nothing and neither do updates when no entity is stored.
     */
    private fun saveUserEntity(userEntity: UserEntity?) {
        if (userEntity?.token.isNullOrEmpty()) return
        MMKV.mmkvWithID(MMKVID_USERPROFILE).encode(MMKVKEY_USERINFO, userEntity)
    }

    /**
     * 登录成功后的处理
     */
    fun doWhenLoginSuccess(
        context: Context, userEntity: UserEntity?, password: String? = null
    ) {
        val childrenList = userEntity?.childrenList
        // An account with no children is turned away before anything is written.
        if (childrenList.isNullOrEmpty()) {
            ToastUtil.toast(context, "登录失败,您还没有绑定的孩子")
            return
        }
        // This save happens only if the response carries a token, but the steps below run either
        // way.
        saveUserEntity(userEntity)
        SystemProfileUtils.saveLastLoginData(userEntity!!.mobile, password)
        // The account (its mobile) goes to the crash reporter with each login.
        userEntity.mobile?.let { CrashReportHelper.postUserInfo(it) }
        // A child already marked selected becomes current and opens the main screen; otherwise the
        // chooser opens and no child id is stored here.
        val selectedChild = childrenList.find { it.isSelected }
        if (selectedChild != null) {
            saveCurrentChildId(selectedChild.id)
            MainActivity.start(context)
        } else {
            ChooseChildActivity.start(context, true)
        }
    }

    fun getUserEntity(): UserEntity? {
        return MMKV.mmkvWithID(MMKVID_USERPROFILE).decodeParcelable(
            MMKVKEY_USERINFO, UserEntity::class.java
        )
    }

    /**
     * The id is written twice: once to this store and once to SystemProfileUtils' last-child
     * record.
     */
    fun saveCurrentChildId(childId: Int) {
        MMKV.mmkvWithID(MMKVID_USERPROFILE).encode(MMKVKEY_CURRENT_CHILD_ID, childId)
        SystemProfileUtils.saveLastChildId(childId)
    }

    /**
     * With no id stored, decodeInt returns MMKV's default value, so getCurrentChild may match no
     * child.
     */
    fun getCurrentChildId(): Int {
        return MMKV.mmkvWithID(MMKVID_USERPROFILE).decodeInt(
            MMKVKEY_CURRENT_CHILD_ID
        )
    }

    fun removeCurrentChild() {
        MMKV.mmkvWithID(MMKVID_USERPROFILE).removeValueForKey(MMKVKEY_CURRENT_CHILD_ID)
    }

    fun saveCurrentOrganLogo(logoUrl: String?) {
        MMKV.mmkvWithID(
            MMKVID_USERPROFILE
        ).encode(MMKVKEY_CURRENT_ORGANIZATION_LOGO, logoUrl)
    }

    fun getOrganizationLogo(): String {
        return MMKV.mmkvWithID(MMKVID_USERPROFILE).decodeString(
            MMKVKEY_CURRENT_ORGANIZATION_LOGO, ""
        )
    }

    fun updateToken(token: String) {
        val userEntity = getUserEntity()
        userEntity?.token = token
        saveUserEntity(userEntity)
    }

    /**
     * A null or empty list is ignored, so this method can never empty the stored children.
     */
    fun updateChildren(childrenList: ArrayList<Child>?) {
        if (childrenList.isNullOrEmpty()) return
        val userEntity = getUserEntity()
        userEntity?.childrenList = childrenList
        saveUserEntity(userEntity)
    }

    fun getToken(): String {
        val userEntity = getUserEntity()
        return userEntity?.token ?: ""
    }

    /**
     * Prefers the English name and falls back to the Chinese name plus 宝宝. For example,
     * englishName "" with chineseName "小明" gives "小明宝宝". It returns null when both are empty or
     * there is no current child.
     */
    fun getChildDisplayName(): String? {
        val currentChild = getCurrentChild() ?: return null
        val realName = currentChild.chineseName
        var englishName = currentChild.englishName
        if (englishName.isNullOrEmpty()) {
            if (realName.isNullOrEmpty()) return null
            englishName = realName + "宝宝"
        }
        return englishName
    }

    fun getPhone(): String? {
        val userEntity = getUserEntity()
        return userEntity?.mobile
    }

    fun getProtectPhone(): String {
        return StringUtils.hidePhone(getPhone())
    }

    fun isLogin(): Boolean {
        return !TextUtils.isEmpty(getToken())
    }

    fun getCurrentChild(): Child? {
        val userEntity = getUserEntity()
        val currentChildId = getCurrentChildId()
        return userEntity?.childrenList?.find {
            it.id == currentChildId
        }
    }

    /**
     * 更新当前的孩子信息
     */
    fun updateCurrentChild(child: Child) {
        val userEntity = getUserEntity()
        val childList = userEntity?.childrenList
        // The current id is read from MMKV again for each element compared. The index stays -1
        // when there is no entity, list or match, and then nothing is written.
        val index = childList?.indexOfFirst { it.id == getCurrentChildId() } ?: -1
        if (childList != null && index > -1) {
            childList[index] = child
            userEntity!!.childrenList = childList
            saveUserEntity(userEntity)
        }
    }

    /**
     * 更新当前的孩子信息
     */
    fun updateCurrentChild(
        realName: String? = null,
        avatarUrl: String? = null,
        englishName: String? = null,
        birthday: Long? = null,
        gender: Gender? = null,
        gradeType: GradeType? = null,
        headwear: String? = null
    ): Child? {
        val userEntity = getUserEntity()
        val childList = userEntity?.childrenList
        val child = childList?.firstOrNull { it.id == getCurrentChildId() }
        if (child != null) {
            val index = childList!!.indexOf(child)
            // Name and avatar change only for non-empty values, but englishName and headwear take
            // any non-null value, so passing "" clears those two.
            if (!realName.isNullOrEmpty()) {
                child.chineseName = realName
            }
            if (!avatarUrl.isNullOrEmpty()) {
                child.avatarUrl = avatarUrl
            }
            if (englishName != null) {
                child.englishName = englishName
            }
            if (birthday != null) {
                child.birthdaySec = birthday
            }
            // UNKNOW counts as not given, and the code and display text are set together.
            if (gender != null && gender != Gender.UNKNOW) {
                child.gender = gender.value
                child.genderText = gender.displayName
            }
            if (gradeType != null && gradeType != GradeType.UNKNOW) {
                child.grade = gradeType.value
                child.gradeText = gradeType.title
            }
            if (headwear != null) {
                child.avatarFrameUrl = headwear
            }
            // The child was changed in place inside the list, so writing the list back persists
            // the change. The method returns the updated child, or null when no current child
            // exists.
            childList[index] = child
            userEntity!!.childrenList = childList
            saveUserEntity(userEntity)
            return child
        }
        return null
    }

    fun hasReadCheckInfo(): Boolean {
        return MMKV.mmkvWithID(MMKVID_USERPROFILE).decodeBool(
            MMKVKEY_HAS_READ_CHECKINFO, false
        )
    }

    fun markReadCheckInfo() {
        MMKV.mmkvWithID(MMKVID_USERPROFILE).encode(
            MMKVKEY_HAS_READ_CHECKINFO, true
        )
    }

    /**
     * Asks CheckInBroadcastReceiver to cancel, wipes the profile store, opens login, releases both
     * players and clears the tracked activities. The cache clearing comes back as a Completable
     * that the caller subscribes to.
     */
    fun loginOut(context: Context): Completable {
        CheckInBroadcastReceiver.startCancel(context)
        MMKV.mmkvWithID(MMKVID_USERPROFILE).clear()
        LoginActivity.start(context)
        PlayManager.getInstance(context).release()
        ExoPlayerHelper.release()
        ActivityStackManager.getInstance().clear()
        return clearCache()
    }

    fun onTokenInvalid() {
        ToastUtil.toast(MyApp.getInstance(), R.string.tokenInvalid)
        // Both callbacks are empty, so an error from clearing the cache is dropped.
        loginOut(MyApp.getInstance()).subscribe({}, {})
    }
}
