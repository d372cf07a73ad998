/*
 * Starts login by SMS code. The user enters a phone number, and the send-code button is enabled
 * only while the number has exactly 11 characters. A press revalidates the number, hides the
 * keyboard and asks UserModel.sendCode for a code. When that request succeeds, CodeActivity opens
 * with the phone and REQUEST_CODE_LOGIN, and the code is entered there. The field is prefilled
 * with the last login account.
 */
package com.telrilio.parent.module.user

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.telrilio.parent.R
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.SystemProfileUtils
import com.telrilio.parent.module.user.model.UserModel
import com.melmemex.app.BaseFragment
import com.melmemex.text.SimpleTextWatcher
import com.melmemex.utils.KeyBoardUtils
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.ViewUtils
import com.trello.rxlifecycle2.android.FragmentEvent

class FragmentLoginPhone : BaseFragment(), View.OnFocusChangeListener {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both focus changes and text changes rerun enableNextButton, keeping the button state in
        // step with the field.
        view?.findViewById<EditText>(R.id.et_phone)?.onFocusChangeListener = this
        view?.findViewById<EditText>(R.id.et_phone)?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                enableNextButton()
            }
        })
        ViewUtils.setSpan(view?.findViewById(R.id.tv_agreement), R.string.agreement, object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebViewActivity.start(context, "https://www.parent-app.example/agreement.html")
            }
        })
        view?.findViewById<EditText>(R.id.et_phone)?.inputType= InputType.TYPE_CLASS_TEXT
        view?.findViewById<EditText>(R.id.et_phone)?.typeface= Typeface.DEFAULT
        // Checks run in order, empty number first and then any length other than 11; each failure
        // shows a toast and stops the press.
        view?.findViewById<AppCompatButton>(R.id.btn_sendCode)?.setOnClickListener {
            val phone = view?.findViewById<EditText>(R.id.et_phone)?.text.toString()
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.toast(context, "请输入手机号")
                return@setOnClickListener
            }
            if (phone.length != 11) {
                ToastUtil.toast(context, "请输入正确的手机号")
                return@setOnClickListener
            }
            KeyBoardUtils.closeKeybord(context,view?.findViewById(R.id.et_phone))
            sendCode(phone)
        }
        // The field is prefilled after the watcher is registered, so a restored 11-character
        // account enables the button straight away.
        view?.findViewById<EditText>(R.id.et_phone)?.setText(SystemProfileUtils.getLastLoginData()?.account)
    }

    override fun getLayoutId(): Int = R.layout.fragment_login_phone

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        enableNextButton()
    }

    private fun enableNextButton() {
        val enable = view?.findViewById<EditText>(R.id.et_phone)?.text?.length == 11
        view?.findViewById<TextView>(R.id.btn_sendCode)?.isEnabled = enable;
    }

    private fun sendCode(phone: String) {
        // bindUntilEvent(DESTROY) drops the result if the fragment is destroyed first.
        // CodeActivity opens only after a successful send.
        UserModel.sendCode(phone).compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribe(object : BaseSubscriber<Any>(getProgressDialog(false)) {
            override fun onSuccess(t: Any?) {
                CodeActivity.start(context, phone, CodeActivity.REQUEST_CODE_LOGIN)
            }

        })
    }
}
