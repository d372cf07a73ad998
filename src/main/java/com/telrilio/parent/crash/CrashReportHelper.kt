/*
 * A single shared holder for one CrashSdkStragety. It forwards user ids and caught exceptions to
 * that strategy, and does nothing until initSdkStragety has been called.
 */
package com.telrilio.parent.crash

object CrashReportHelper {

    private var mCrashSdkStragety: CrashSdkStragety? = null

    @JvmStatic
    fun initSdkStragety(crashSdkStragety: CrashSdkStragety) {
        mCrashSdkStragety = crashSdkStragety
    }

    @JvmStatic
    fun postUserInfo(userId: String) {
        mCrashSdkStragety?.postExtroInfo(userId)
    }

    @JvmStatic
    fun catchException(throwable: Throwable, @CrashType type: Int = CrashType.DEFAULT) {
        mCrashSdkStragety?.catchException(throwable, type)
    }
}
