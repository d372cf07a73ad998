/*
 * Collects a phone number for a password reset, requests a reset code for it and opens
 * CodeActivity in reset mode, then relays that screen's result to its own caller. The send button
 * is enabled only while the field holds exactly 11 characters, and it is rechecked on each text or
 * focus change. When CodeActivity returns RESULT_OK, the same Intent is passed on and this screen
 * finishes.
 */
package com.telrilio.parent.module.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.telrilio.parent.R
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.SystemProfileUtils
import com.telrilio.parent.module.user.model.UserModel
import com.melmemex.app.BaseActivity
import com.melmemex.text.SimpleTextWatcher
import com.melmemex.utils.KeyBoardUtils
import com.melmemex.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_resetpassword_sendcode.*

class Code4ResetpasswordActivity : BaseActivity() ,View.OnFocusChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_resetpassword_sendcode)

        et_phone.onFocusChangeListener = this
        // The watcher is attached before the field is prefilled below, so that setText call
        // already runs enableNextButton and a saved 11-character account enables the button at
        // once.
        et_phone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                enableNextButton()
            }
        })
        btn_sendCode.setOnClickListener {
            val phone = et_phone.text.toString()
            // Empty input is checked before length so it gets its own toast; any other length than
            // 11, such as 10 or 12 characters, gets the second one.
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.toast(this@Code4ResetpasswordActivity, "请输入手机号")
                return@setOnClickListener
            }
            if (phone.length != 11) {
                ToastUtil.toast(this@Code4ResetpasswordActivity, "请输入正确的手机号")
                return@setOnClickListener
            }
            KeyBoardUtils.closeKeybord(this@Code4ResetpasswordActivity, et_phone)
            sendCaptcha(phone)
        }
        et_phone.setText(SystemProfileUtils.getLastLoginData()?.account)
        // Puts the cursor after the prefilled text; the Elvis fallback gives position 0 when there
        // is no text.
        et_phone.setSelection(et_phone?.text?.length?:0)
        et_phone.requestFocus()
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        enableNextButton()
    }
    private fun enableNextButton() {
        val nextButton = findViewById<AppCompatButton>(R.id.btn_sendCode)
        if (nextButton != null) {
            val phone: Editable? = et_phone.text
            // Counts characters, not digits: any 11-character input enables the button, and 10 or
            // 12 disables it.
            if (phone != null && phone.length == 11) {
                nextButton.isEnabled = true
            } else {
                nextButton.isEnabled = false
            }
        }
    }
    private fun sendCaptcha(phone: String) {
        // Bound to DESTROY so a response arriving after the screen is gone never starts
        // CodeActivity.
        UserModel.sendResetpassowrdCaptchat(phone)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object :BaseSubscriber<Any>(getProgressDialog(false)) {
                override fun onSuccess(t: Any) {
                    CodeActivity.start(this@Code4ResetpasswordActivity, phone, CodeActivity.REQUEST_CODE_RESET)
                }
            })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful reset result closes this screen; a cancelled CodeActivity leaves it
        // open for another attempt.
        if (Activity.RESULT_OK == resultCode) {
            if (CodeActivity.REQUEST_CODE_RESET == requestCode) {
                setResult(RESULT_OK,data)
                finish()
            }
        }
    }
    companion object{
        /**
         * Request code under which the caller of start receives the phone and captcha relayed by
         * onActivityResult.
         */
        val REQUEST_CODE_CAPTCHA = 1006
        fun start(activity:Activity){
            val intent = Intent(activity, Code4ResetpasswordActivity::class.java)
            activity.startActivityForResult(intent, REQUEST_CODE_CAPTCHA)
        }
    }
}
