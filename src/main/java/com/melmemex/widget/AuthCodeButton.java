package com.melmemex.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * "Resend code" with a 60 s countdown: it can only be clicked once the countdown is over.
 */
public class AuthCodeButton extends AppCompatTextView {
    public interface OnClickListener {
        void onclickAuthCode();
    }

    private static final int SECONDS = 60;
    private CountDownTimer timer;
    private OnClickListener listener;

    public AuthCodeButton(Context context) {
        this(context, null);
    }

    public AuthCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("重新发送");
        super.setOnClickListener(v -> {
            if (listener != null) {
                start();
                listener.onclickAuthCode();
            }
        });
    }

    public void setOnAuthClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void start() {
        stop();
        setEnabled(false);
        timer = new CountDownTimer(SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "s后重新发送");
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setText("重新发送");
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setEnabled(true);
        setText("重新发送");
    }
}
