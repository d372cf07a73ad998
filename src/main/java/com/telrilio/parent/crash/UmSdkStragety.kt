/*
 * Umeng-backed crash strategy. Its init sets up the Umeng base library with logging off, manual
 * page collection and WeChat platform keys, whether or not enable is set. Only the two reporting
 * calls check enable.
 */
package com.telrilio.parent.crash

import android.content.Context
import com.melmemex.utils.AppUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.umcrash.UMCrash

/**
 * By default, enable is true only when the app is not a debug build.
 */
class UmSdkStragety(val context: Context, val enable: Boolean = !AppUtils.isDebug(context)) :
    CrashSdkStragety {

    init {
        // 初始化友盟基础库
        UMConfigure.init(
            context.applicationContext,
            "YOUR_UMENG_APP_KEY",
            null,
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        // 关闭日志
        UMConfigure.setLogEnabled(false)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL)
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
    }

    /*
    * 设置用户账号
    * */
    override fun postExtroInfo(userId: String) {
        if (enable) {
            // userId为开发者自己的用户账号
            MobclickAgent.onProfileSignIn(userId)
        }
    }

    override fun catchException(throwable: Throwable, crashType: Int) {
        if (enable) {
            // The crash type is sent as its decimal string, e.g. CrashType.json becomes "143417".
            UMCrash.generateCustomLog(throwable, crashType.toString())
        }
    }
}
