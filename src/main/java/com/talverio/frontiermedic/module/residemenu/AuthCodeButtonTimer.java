/*
 * Drives a button through a CountDownTimer. Each tick disables the button and shows the whole
 * seconds left; the finish re-enables it with the get-code label.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.CountDownTimer;
import android.widget.Button;

/** Counts the seconds until the code button may be tapped again, and holds it disabled meanwhile. */
class AuthCodeButtonTimer extends CountDownTimer {
    private final Button button;

    AuthCodeButtonTimer(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // CountDownTimer calls onTick right after start, so the button is locked at once.
        button.setEnabled(false);
        // Integer division floors, so 59,400 ms left shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("获取验证码");
    }
}
