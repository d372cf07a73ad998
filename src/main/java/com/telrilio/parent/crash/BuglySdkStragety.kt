/*
 * Bugly-backed crash strategy that sets up Bugly at construction time and sends user ids and
 * caught exceptions to it. Both reporting calls do nothing when enable is false, but the SDK is
 * initialized either way.
 */
package com.telrilio.parent.crash

import android.content.Context
import android.os.Process
import com.melmemex.utils.AppUtils
import com.tencent.bugly.crashreport.CrashReport

/**
 * By default, enable is true only when the app is not a debug build.
 */
class BuglySdkStragety(val context: Context, val enable: Boolean = !AppUtils.isDebug(context)) :
    CrashSdkStragety {

    init {
        val packageName = context.applicationContext.packageName
        val processName = AppUtils.getProcessName(Process.myPid())

        val strategy = CrashReport.UserStrategy(context)
        // Only the main process (whose name equals the package name) uploads reports, or any
        // process whose name cannot be read; a process named like "pkg:push" would not.
        strategy.isUploadProcess = processName == null || processName == packageName
        strategy.appVersion = AppUtils.getVersionName(context)
        strategy.appPackageName = context.packageName
        CrashReport.initCrashReport(context.applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)
    }

    override fun postExtroInfo(userId: String) {
        if (enable) {
            CrashReport.setUserId(userId)
        }
    }

    override fun catchException(throwable: Throwable, crashType: Int) {
        if (enable) {
            // crashType is sent as the scene tag before the exception is posted.
            CrashReport.setUserSceneTag(context.applicationContext, crashType)
            CrashReport.postCatchedException(throwable)
        }
    }
}
