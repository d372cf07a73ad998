/*
 * Collects a verification code for the phone passed in by start. Once all of the code is typed, it
 * either logs in or checks a password-reset code, depending on the request code that start also
 * stores as the login_extra_data extra. Both paths finish with RESULT_OK and a result Intent: the
 * logged-in UserEntity under login_bundle, or the phone and captcha for a reset. Pressing back
 * asks for confirmation through a dialog that onDestroy dismisses if it is still showing.
 */
package com.telrilio.parent.module.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.telrilio.parent.R
import com.telrilio.parent.common.AlterDialog
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.SystemProfileUtils
import com.telrilio.parent.module.user.bean.UserEntity
import com.telrilio.parent.module.user.model.UserModel
import com.soldeto.verifyedittext.IPhoneCode
import com.soldeto.verifyedittext.PhoneCode
import com.melmemex.app.BaseActivity
import com.melmemex.utils.KeyBoardUtils
import com.melmemex.widget.AuthCodeButton
import com.trello.rxlifecycle2.android.ActivityEvent

class CodeActivity : BaseActivity() {
    // request code this screen was opened with; decides between login and password reset
    var mPageAction: Int = 0
    /**
     * Held so onDestroy can dismiss a still-showing back-confirmation dialog instead of leaking
     * its window.
     */
    var confirmDialog: AlterDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_login_code)
        val phone = intent.getStringExtra("phone")
        // A missing extra falls back to login mode.
        mPageAction = intent.getIntExtra("login_extra_data", REQUEST_CODE_LOGIN)
        val tvExit = findViewById<TextView>(R.id.tv_phone_info)
        tvExit.text = "验证码已发送至:$phone"
        // Started as soon as the screen opens, and stopped in onDestroy.
        findViewById<AuthCodeButton>(R.id.authCodeButton).start()
        findViewById<PhoneCode>(R.id.et_code).setOnVCodeCompleteListener(object : IPhoneCode.OnVCodeInputListener {

            override fun onCodeComplete(verificationCode: String?) {
                // Any action other than REQUEST_CODE_LOGIN, such as REQUEST_CODE_RESET (1002),
                // takes the reset verification path.
                if (mPageAction == REQUEST_CODE_LOGIN) {
                    doLogin(phone, verificationCode)
                } else {
                    vertify4ResetCaptcha(phone, verificationCode)
                }
            }

            override fun onCodeIncomplete(verificationCode: String?) {}
        })
        findViewById<PhoneCode>(R.id.et_code).showKeyboard()
        findViewById<AuthCodeButton>(R.id.authCodeButton).setOnAuthClickListener(object : AuthCodeButton.OnClickListener {
            override fun onclickAuthCode() {
                // The resend path calls UserModel.sendCode in both modes; success needs no further
                // handling here.
                UserModel.sendCode(phone)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
                            override fun onSuccess(t: Any) {
                            }
                        })
            }
        })
        findViewById<PhoneCode>(R.id.et_code).requestFocus()
    }

    private fun doLogin(phone: String?, captcha: String?) {
        val cacheChildId = SystemProfileUtils.getLastChildId()
        // A cached child id is sent only when positive; 0 or a negative id becomes null.
        UserModel.login(phone, captcha, if (cacheChildId > 0) {
            cacheChildId
        } else {
            null
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(loginSubscriber(phone))
    }

    private fun vertify4ResetCaptcha(phone: String?, captcha: String?) {
        UserModel.vertifyResetpasswordCaptcha(phone, captcha)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseSubscriber<Any>() {
                    override fun onSuccess(t: Any) {
                        // The phone and captcha go back to Code4ResetpasswordActivity, which
                        // forwards this Intent unchanged to its own caller.
                        val extra = Intent()
                        extra.putExtra("phone", phone)
                        extra.putExtra("captcha", captcha)
                        setResult(Activity.RESULT_OK, extra)
                        finish()
                    }
                })
    }

    private fun loginSubscriber(mobile: String?): BaseSubscriber<UserEntity> {
        return object : BaseSubscriber<UserEntity>(getProgressDialog("正在登录...")) {
            override fun onSuccess(userEntity: UserEntity?) {
                if (userEntity != null) {
                    // Fills a missing mobile on the returned entity with the number passed in; a
                    // null entity is still returned with RESULT_OK.
                    if (userEntity.mobile.isNullOrEmpty()) {
                        userEntity.mobile = mobile
                    }
                }
                val extra = Intent()
                extra.putExtra("login_bundle", userEntity)
                setResult(Activity.RESULT_OK, extra)
                finish()
            }

            override fun onFail(throwable: Throwable?) {
                super.onFail(throwable)
                // On failure the entered code is cleared and the keyboard reopened so the user can
                // type it again.
                findViewById<PhoneCode>(R.id.et_code).clearText()
                KeyBoardUtils.openKeybord(this@CodeActivity, findViewById<PhoneCode>(R.id.et_code).editText)
            }
        }
    }

    companion object {
        val REQUEST_CODE_LOGIN = 1001
        val REQUEST_CODE_RESET = 1002
        /**
         * The request code serves twice: as the extra that sets mPageAction, and as the code the
         * caller matches in onActivityResult.
         */
        fun start(activity: Activity, phone: String, requestCode: Int) {
            val intent = Intent(activity, CodeActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("login_extra_data", requestCode)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onBackPressed() {
        findViewById<PhoneCode>(R.id.et_code).hideKeyboard()
        // The base back handling runs only from the positive button; otherwise the user stays on
        // this screen.
        confirmDialog = AlterDialog.Builder(this)
                .centerTitle("提醒")
                .message("验证码的短信可能有延迟，确认返回吗？")
                .positiveText("确定")
                .negativeText("等待")
                .onPositive(View.OnClickListener {
                    super.onBackPressed()
                })
                .show()
    }

    override fun onDestroy() {
        if (confirmDialog != null && confirmDialog!!.isShowing){
            confirmDialog?.dismiss()
        }
        super.onDestroy()

        // Stops the AuthCodeButton started in onCreate.
        findViewById<AuthCodeButton>(R.id.authCodeButton).stop()
    }
}
