/*
 * Writes the chosen environment's name into the login screen's environment label, then relaunches
 * the app through AppUtils.relaunchApp.
 */
package com.telrilio.parent.module.user

import com.blankj.utilcode.util.AppUtils
import com.telrilio.parent.common.SwitchEnv
import kotlinx.android.synthetic.main.activity_login.*

class EnvSwitchCallback(private val listener: EnvPromptClickListener) :
    SwitchEnv.SwitchCallback {
    override fun switchEnv(enviromentEntity: SwitchEnv.EnviromentEntity) {
        val tv = listener.activity.env_prompt
        tv.text = "当前环境: ${enviromentEntity.envName}"
        AppUtils.relaunchApp(true)
    }
}
