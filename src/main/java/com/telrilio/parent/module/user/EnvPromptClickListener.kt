/*
 * On click, opens the environment switcher with the LoginActivity and an EnvSwitchCallback that
 * wraps this listener.
 */
package com.telrilio.parent.module.user

import android.view.View
import com.telrilio.parent.common.SwitchEnv

/**
 * 点击当前环境提示, 弹出环境切换框。
 */
class EnvPromptClickListener(val activity: LoginActivity, private val switchEnv: SwitchEnv) : View.OnClickListener {
    override fun onClick(v: View?) {
        switchEnv.showSwithcer(activity, EnvSwitchCallback(this))
    }
}
