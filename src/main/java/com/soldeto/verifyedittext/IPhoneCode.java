package com.soldeto.verifyedittext;

import android.widget.EditText;

/**
 * A box for a verification code.
 */
public interface IPhoneCode {
    interface OnVCodeInputListener {
        void onCodeComplete(String verificationCode);

        void onCodeIncomplete(String verificationCode);
    }

    void setOnVCodeCompleteListener(OnVCodeInputListener listener);

    void showKeyboard();

    void hideKeyboard();

    void clearText();

    EditText getEditText();
}
