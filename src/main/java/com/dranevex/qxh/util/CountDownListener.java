/*
 * millisUntilFinished is the time left in milliseconds at each tick.
 */
package com.dranevex.qxh.util;

/**
 * Told by SmsCountDownTimer on every tick and when the countdown ends.
 */
public interface CountDownListener {
    void onTick(long millisUntilFinished);

    void onCountDownFinish();
}
