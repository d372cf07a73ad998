/*
 * Sets a new password for a phone number, using the phone and captcha received through start's
 * extras. Any text or focus change on either password field runs enableNextButton, which enables
 * the button only when both lengths are in 6..18. A click checks that the password is non-empty,
 * that both fields match and that the length is in 6..16. Only then does it call
 * UserModel.resetPassword, bound to the activity's lifetime. On success, mNeedRelogin chooses
 * between opening MainActivity and finishing.
 */
package com.telrilio.parent.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View

import com.telrilio.parent.R
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.MainActivity
import com.telrilio.parent.module.user.model.UserModel
import com.melmemex.app.BaseActivity
import com.melmemex.text.SimpleTextWatcher
import com.melmemex.utils.KeyBoardUtils
import com.melmemex.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_reset_password.*

class ResetPasswordActivity : BaseActivity(), View.OnFocusChangeListener {
    // Read from the "data" extra in onCreate. When true, success opens MainActivity and this
    // activity stays open.
    var mNeedRelogin = false
    companion object {
        /**
         * needLogout is stored under the key "data". mobile and captcha may be null and are passed
         * on as they are.
         */
        fun start(context: Context, mobile: String?, captcha: String?, needLogout: Boolean = false) {
            val intent = Intent(context, ResetPasswordActivity::class.java)
            intent.putExtra("phone", mobile)
            intent.putExtra("captcha", captcha)
            intent.putExtra("data", needLogout)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_reset_password)
        val mobile = intent.getStringExtra("phone")
        val captcha = intent.getStringExtra("captcha")
        mNeedRelogin = intent.getBooleanExtra("data", false)
        // This activity is the focus listener for both fields, so focus changes rerun the button
        // check.
        et_password.onFocusChangeListener = this
        et_password.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                enableNextButton()
            }
        })
        et_password_repeat.onFocusChangeListener = this
        et_password_repeat.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                enableNextButton()
            }
        })
        btn_reset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val passWord = et_password.text.toString()
                val passWordRepeat = et_password_repeat.text.toString()
                if (TextUtils.isEmpty(passWord)) {
                    ToastUtil.toast(this@ResetPasswordActivity, "请输入新密码")
                } else if (passWordRepeat != passWord) {
                    ToastUtil.toast(this@ResetPasswordActivity, "密码不一致，请重新输入")
                } else if (passWord.length in 6..16) {
                    KeyBoardUtils.closeKeybord(this@ResetPasswordActivity, et_password)
                    // bindUntilEvent(DESTROY) drops the subscription when the activity is
                    // destroyed, so onSuccess cannot run after that.
                    UserModel.resetPassword(mobile, passWord, captcha).compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(object : BaseSubscriber<Any>() {
                            override fun onSuccess(t: Any) {
                                if (mNeedRelogin) {
                                    ToastUtil.toast(this@ResetPasswordActivity, "密码修改成功")
                                    MainActivity.start(this@ResetPasswordActivity)
                                } else {
                                    ToastUtil.toast(
                                        this@ResetPasswordActivity,
                                        "密码重置成功"
                                    )
                                    finish()
                                }
                            }
                        })
                } else {
                    ToastUtil.toast(this@ResetPasswordActivity, "请输入6-16位密码")
                }
            }

        })
        // The cursor starts in the first password field.
        et_password.requestFocus()
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        enableNextButton()
    }


    private fun enableNextButton() {
        btn_reset?.let {
            // A null field makes length() null, and null is not in the range, so the button stays
            // disabled.
            it.isEnabled = et_password?.length() in 6..18 && et_password_repeat?.length() in 6..18
        }
    }
}
