package com.ixtetix.flashloanzhdk.utils;

import android.os.CountDownTimer;

/**
 * The SMS code countdown: each second sends 1001 with the seconds left, the end sends
 * finishMessage with the get-code button's text, to the handler set on CodeTimerService.
 */
public class CodeTimer extends CountDownTimer {
    public static final int totalSeconds = 60;
    public static final int finishMessage = 1002;

    public CodeTimer(int seconds) {
        super(seconds * 1000L, 1000);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        CodeTimerService.send(1001, (millisUntilFinished + 999) / 1000);
    }

    @Override
    public void onFinish() {
        CodeTimerService.send(finishMessage, "重新获取");
    }
}
