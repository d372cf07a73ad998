package com.soldeto.verifyedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Four boxes for a verification code. The digits are typed into a hidden EditText; each box shows
 * one, and the line under the next box to fill is highlighted. The listener hears every change:
 * onCodeComplete once all boxes are filled, onCodeIncomplete otherwise.
 */
public class PhoneCode extends FrameLayout implements IPhoneCode {
    private final TextView[] codes = new TextView[4];
    private final View[] lines = new View[4];
    private final EditText editText;
    private OnVCodeInputListener listener;
    private int textColor = Color.parseColor("#FF222222");
    private boolean bold;

    public PhoneCode(Context context) {
        this(context, null);
    }

    public PhoneCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhoneCode);
            textColor = a.getColor(R.styleable.PhoneCode_codeTextColor, textColor);
            bold = a.getBoolean(R.styleable.PhoneCode_isBold, false);
            a.recycle();
        }
        // The host layout may give this view the id et_code too, so the inner views are looked
        // up in the inflated child, not through this view.
        View root = LayoutInflater.from(context).inflate(R.layout.verify, this, false);
        addView(root);
        codes[0] = root.findViewById(R.id.tv_code1);
        codes[1] = root.findViewById(R.id.tv_code2);
        codes[2] = root.findViewById(R.id.tv_code3);
        codes[3] = root.findViewById(R.id.tv_code4);
        lines[0] = root.findViewById(R.id.v1);
        lines[1] = root.findViewById(R.id.v2);
        lines[2] = root.findViewById(R.id.v3);
        lines[3] = root.findViewById(R.id.v4);
        editText = root.findViewById(R.id.et_code);
        for (TextView code : codes) {
            code.setTextColor(textColor);
            if (bold) code.setTypeface(Typeface.DEFAULT_BOLD);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCode(s.toString());
            }
        });
        showCode("");
    }

    private void showCode(String code) {
        for (int i = 0; i < codes.length; i++) {
            codes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            lines[i].setBackgroundResource(i == Math.min(code.length(), codes.length - 1)
                    ? R.drawable.verify_line_bg_focus : R.drawable.verify_line_bg_normal);
        }
        if (listener != null) {
            if (code.length() == codes.length) {
                listener.onCodeComplete(code);
            } else {
                listener.onCodeIncomplete(code);
            }
        }
    }

    @Override
    public void setOnVCodeCompleteListener(OnVCodeInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void showKeyboard() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void clearText() {
        editText.setText("");
    }

    @Override
    public EditText getEditText() {
        return editText;
    }
}
