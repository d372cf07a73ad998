/*
 * Wraps UserApi so callers pass plain values instead of request bodies. Where an endpoint takes a
 * body, each method builds JSON with JsonBody.Builder, then calls the matching endpoint and
 * applies RxSchedulerHelper.io_main(), so every returned Observable carries the same scheduling.
 * The service is created once, when the object is first used, and shared by all calls except the
 * two paged lists, which go through Repository.userApi. Password reset spans three calls that
 * share the mobile and captcha: request a code, check it, then reset, which sends the captcha
 * again with the new password.
 */
package com.telrilio.parent.module.user.model

import com.telrilio.parent.common.BasePageListResponse
import com.telrilio.parent.common.Constant
import com.telrilio.parent.http.HttpClient
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.common.bean.StudyLetterResult
import com.telrilio.parent.module.user.Gender
import com.telrilio.parent.module.user.GradeType
import com.telrilio.parent.module.user.bean.Child
import com.telrilio.parent.module.user.bean.HeadwearBean
import com.telrilio.parent.module.user.bean.UserEntity
import com.melmemex.http.HttpResult
import com.melmemex.http.JsonBody
import com.melmemex.http.transformer.RxSchedulerHelper

import io.reactivex.Observable

object UserModel {
    val userApi = HttpClient.getInstance().createService(UserApi::class.java)

    /**
     * latestSelectChild is handed to the builder even when null, unlike loginByPassword, which
     * leaves the key out in that case.
     */
    fun login(phone: String?, captcha: String?, latestSelectChild: Int? = null): Observable<HttpResult<UserEntity>> {
        return userApi.login(
                JsonBody.Builder()
                        .add("mobile", phone)
                        .add("captcha", captcha)
                        .add("instStudentId", latestSelectChild)
                        .build()
        ).compose(RxSchedulerHelper.io_main())
    }

    fun sendCode(phone: String?): Observable<HttpResult<Any>> {
        return userApi.sendCode(
                JsonBody.Builder()
                        .add("mobile", phone)
                        .build()
        ).compose(RxSchedulerHelper.io_main())
    }

    /**
     * Every field defaults to null so a caller can pass only the ones being edited. Gender and
     * grade are sent as their value, and birthday goes under the key birthdaySec.
     */
    fun modifyUserProfile(
            realName: String? = null,
            englishName: String? = null,
            birthday: Long? = null,
            gender: Gender? = null,
            gradeType: GradeType? = null,
            avatar: String? = null
    ): Observable<HttpResult<Any>> {
        return userApi.modifyUserProfile(
                JsonBody.Builder()
                        .add("realName", realName)
                        .add("englishName", englishName)
                        .add("birthdaySec", birthday)
                        .add("gender", gender?.value)
                        .add("grade", gradeType?.value)
                        .add("avatar", avatar)
                        .build()
        ).compose(RxSchedulerHelper.io_main())
    }

    fun loginByPassword(mobile: String, password: String, instStudentId: Int? = null): Observable<HttpResult<UserEntity>> {
        return userApi.loginByPassword(
                JsonBody.Builder()
                        .add("mobile", mobile)
                        .add("password", password)
                        .apply {
                            // Adding the key only for a non-null id keeps the body of a plain
                            // password login to mobile and password.
                            if (instStudentId != null) {
                                add("instStudentId", instStudentId)
                            }
                        }
                        .build()
        ).compose(RxSchedulerHelper.io_main())
    }


    fun sendResetpassowrdCaptchat(phone: String): Observable<HttpResult<Any>> {
        return userApi.sendResetpassowrdCode(
                JsonBody.Builder()
                        .add("mobile", phone)
                        .build()
        ).compose(RxSchedulerHelper.io_main())
    }

    fun vertifyResetpasswordCaptcha(phone: String?, captcha: String?): Observable<HttpResult<Any>> {
        return userApi.vertifyResetpasswordCode(
                JsonBody.Builder()
                        .add("mobile", phone)
                        .add("captcha", captcha)
                        .build()
        ).compose(RxSchedulerHelper.io_main())
    }

    fun resetPassword(phone: String?, password: String, captcha: String?): Observable<HttpResult<Any>> {
        return userApi.resetPassword(
                JsonBody.Builder()
                        .add("mobile", phone)
                        .add("password", password)
                        .add("captcha", captcha)
                        .build()
        ).compose(RxSchedulerHelper.io_main())
    }

    fun getChildrenList(): Observable<HttpResult<ArrayList<Child>>> {
        return userApi.getChildrenList().compose(RxSchedulerHelper.io_main())
    }

    /**
     * The chosen child is sent as instStudentId, the same key both logins use for a preselected
     * child.
     */
    fun selectChild(childId: Int): Observable<HttpResult<UserEntity>> {
        return userApi.selectChild(
                JsonBody.Builder()
                        .add("instStudentId", childId)
                        .build()
        ).compose(RxSchedulerHelper.io_main())
    }

    /**
     * The page size is fixed at 10 here, while getHeadwears uses Constant.DEFAULT_PAGESIZE; for
     * example, page 2 requests size=10 and current=2.
     */
    fun getStudyLetterList(page: Int): Observable<HttpResult<StudyLetterResult>> {
        return Repository.userApi.getStudyLetterList(
                10, page
        ).compose(RxSchedulerHelper.io_main())
    }

    fun getHeadwears(page: Int): Observable<HttpResult<BasePageListResponse<HeadwearBean>>> {
        return Repository.userApi.getMyHeadwears(Constant.DEFAULT_PAGESIZE, page).compose(RxSchedulerHelper.io_main())
    }

    /**
     * Wearing a frame needs its id in the body, while putOffHeadwear sends no body and so takes no
     * id.
     */
    fun putOnHeadwear(avatarFrameId: Int): Observable<HttpResult<Any>> {
        return userApi.headwearOn(
                JsonBody.Builder()
                        .add("avatarFrameId", avatarFrameId)
                        .build())
                .compose(RxSchedulerHelper.io_main())
    }

    fun putOffHeadwear(): Observable<HttpResult<Any>> {
        return userApi.headwearOff().compose(RxSchedulerHelper.io_main())
    }
}
