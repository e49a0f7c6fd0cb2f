/*
 * Forwards each tick and the final tick of an Android CountDownTimer to a CountDownListener, so a
 * screen can show the time left and react when the wait is over.
 */
package com.dranevex.qxh.util;

import android.os.CountDownTimer;

/**
 * Countdown before an SMS code can be requested again. start() may be called again to restart it.
 */
public class SmsCountDownTimer extends CountDownTimer {

    private CountDownListener listener;

    public SmsCountDownTimer(long millisInFuture, long countDownInterval, CountDownListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A null listener is allowed; the timer then runs silently.
        if (listener != null) {
            listener.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onCountDownFinish();
        }
    }
}
