/*
 * Handles account-and-password login. onViewCreated wires the agreement link, the forgot-password
 * link and listeners on both fields, then prefills them from the last login data. Each text or
 * focus change reruns enableNextButton. A button press revalidates the input, hides the keyboard
 * and calls login. login posts the account, password and last child id through
 * UserModel.loginByPassword; on success it hands the user to UserManager.doWhenLoginSuccess and
 * calls finish() on context.
 */
package com.telrilio.parent.module.user

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText
import com.telrilio.parent.R
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.SystemProfileUtils
import com.telrilio.parent.module.user.bean.UserEntity
import com.telrilio.parent.module.user.model.UserModel
import com.melmemex.app.BaseFragment
import com.melmemex.text.SimpleTextWatcher
import com.melmemex.utils.KeyBoardUtils
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.ViewUtils
import com.trello.rxlifecycle2.android.FragmentEvent

/**
 * Login screen using an account and a password. The login button is enabled only when the account
 * has exactly 11 characters and the password has 6 to 16 characters.
 */
class FragmentLoginAccount : BaseFragment(), View.OnFocusChangeListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.setSpan(view?.findViewById(R.id.tv_agreement), R.string.agreement, object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebViewActivity.start(context, "https://www.parent-app.example/agreement.html")
            }
        })
        // Focus changes also rerun enableNextButton, so the button state is refreshed when the
        // user moves between fields, not only when typing.
        view?.findViewById<EditText>(R.id.et_account)?.onFocusChangeListener = this
        view?.findViewById<EditText>(R.id.et_account)?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                enableNextButton()
            }
        })
        view?.findViewById<TextInputEditText>(R.id.et_password)?.onFocusChangeListener = this
        view?.findViewById<TextInputEditText>(R.id.et_password)?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                enableNextButton()
            }
        })
        view?.findViewById<AppCompatTextView>(R.id.tv_forgot)?.setOnClickListener {
            Code4ResetpasswordActivity.start(context)
        }
        view?.findViewById<EditText>(R.id.et_account)?.inputType = InputType.TYPE_CLASS_TEXT
        view?.findViewById<EditText>(R.id.et_account)?.typeface = Typeface.DEFAULT
        // On Android, setting a password input type switches the field to a monospace typeface, so
        // typeface is reset to Typeface.DEFAULT after inputType, not before. The account field
        // uses the same order so both fields look alike.
        view?.findViewById<TextInputEditText>(R.id.et_password)?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        view?.findViewById<TextInputEditText>(R.id.et_password)?.typeface = Typeface.DEFAULT
        // Checks stop at the first failure and show a toast, in this order: empty account, account
        // not 11 characters, empty password, password outside 6 to 16. For example, an
        // 11-character account with a 5-character password fails only the last check.
        view?.findViewById<AppCompatButton>(R.id.btn_account_login)?.setOnClickListener {
            val phone = view?.findViewById<EditText>(R.id.et_account)?.text.toString()
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.toast(context, "请输入手机号")
                return@setOnClickListener
            }
            if (phone.length != 11) {
                ToastUtil.toast(context, "请输入正确的手机号")
                return@setOnClickListener
            }

            val password = view?.findViewById<TextInputEditText>(R.id.et_password)?.text.toString()
            if (TextUtils.isEmpty(password)) {
                ToastUtil.toast(context, "请输入密码")
                return@setOnClickListener
            }
            if (password.length < 6 || password.length > 16) {
                ToastUtil.toast(context, "请输入6-16位密码")
                return@setOnClickListener
            }
            KeyBoardUtils.closeKeybord(context, view?.findViewById(R.id.et_account))
            login(phone, password)
        }
        // Prefilling runs after the watchers were added, so setText fires afterTextChanged and the
        // button state matches the restored values. The cursor goes to the end of the account
        // text, or to 0 if the text is null.
        view?.findViewById<EditText>(R.id.et_account)?.setText(SystemProfileUtils.getLastLoginData()?.account)
        view?.findViewById<EditText>(R.id.et_account)?.setSelection(view?.findViewById<EditText>(R.id.et_account)?.text?.length ?: 0)
        view?.findViewById<EditText>(R.id.et_account)?.requestFocus()
        view?.findViewById<TextInputEditText>(R.id.et_password)?.setText(SystemProfileUtils.getLastLoginData()?.password)
    }

    override fun getLayoutId(): Int = R.layout.fragment_login_account

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        enableNextButton()
    }

    private fun enableNextButton() {
        // Example: an 11-character account with an 8-character password enables the button; a
        // 10-character account or a 17-character password disables it.
        val enable = view?.findViewById<EditText>(R.id.et_account)?.text?.length == 11 && view?.findViewById<TextInputEditText>(R.id.et_password)?.text?.length in 6 .. 16
        view?.findViewById<AppCompatButton>(R.id.btn_account_login)?.isEnabled = enable;
    }

    private fun login(phone: String, password: String) {
        // bindUntilEvent(DESTROY) ends the subscription when the fragment is destroyed, so
        // onSuccess is not delivered after that. BaseSubscriber is given the dialog from
        // getProgressDialog(false).
        UserModel.loginByPassword(phone, password,SystemProfileUtils.getLastChildId()).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(object : BaseSubscriber<UserEntity>(getProgressDialog(false)) {
            override fun onSuccess(user: UserEntity?) {
                // If the returned user has no mobile, the typed account is stored as mobile before
                // the user is passed on. A null user skips this step and reaches
                // doWhenLoginSuccess as null.
                user?.run {
                    if (mobile.isNullOrEmpty()) {
                        mobile = phone
                    }
                }
                UserManager.doWhenLoginSuccess(context, user, password)
                context.finish()
            }
        })
    }
}
