/*
 * When run, shows a toast on the application context saying the monthly check-ins are all done,
 * and adds that coins were paid when canReceiveCoin is set.
 */
package com.telrilio.parent.module.checkin

import com.telrilio.parent.common.MyApp
import com.telrilio.parent.module.checkin.bean.CheckInResult
import com.melmemex.utils.ToastUtil

/**
 * 月测打卡全部完成后提示结果。
 */
class CheckInResultRunnable(private val result: CheckInResult) : Runnable {
    override fun run() {
        ToastUtil.toast(
            MyApp.getInstance(),
            if (result.canReceiveCoin) "月测打卡已全部完成，金币已发放" else "月测打卡已全部完成"
        )
    }
}
