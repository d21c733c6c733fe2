/*
 * Countdown for the merchant response timeout. When it expires and the activity is still alive, it
 * posts a TimeoutFinishRunnable to the UI thread to finish the transaction.
 */
package com.payu.upisdk.upi;

import android.os.CountDownTimer;

public final class ResponseTimer extends CountDownTimer {
    public final UpiPaymentHandler owner;

    public ResponseTimer(UpiPaymentHandler owner, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.owner = owner;
    }

    public final void onTick(long millisUntilFinished) {
    }

    public final void onFinish() {
        if (owner.activity != null && !owner.activity.isFinishing() && !owner.activity.isDestroyed()) {
            owner.activity.runOnUiThread(new TimeoutFinishRunnable(this));
        }
    }
}
