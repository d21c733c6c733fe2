/*
 * Closes the payment activity on cancellation. It returns RESULT_CANCELED with the given result
 * string under the cb_result key, resets the payment type to "none" and finishes the activity.
 * UpiPaymentHandler.onCancel posts it to the UI thread.
 */
package com.payu.upisdk.upi;

import android.app.Activity;
import android.content.Intent;

import com.payu.upisdk.R;

public final class ResultFinisher implements Runnable {
    public final UpiPaymentHandler paymentHandler;
    public final String result;

    public ResultFinisher(UpiPaymentHandler paymentHandler, String result) {
        this.paymentHandler = paymentHandler;
        this.result = result;
    }

    @Override
    public final void run() {
        // Skips everything when the activity is already closing, so no result is set on an
        // activity that is going away.
        if (!paymentHandler.activity.isFinishing() && !paymentHandler.activity.isDestroyed()) {
            Intent intent = new Intent();
            intent.putExtra(this.paymentHandler.activity.getString(R.string.cb_result), this.result);
            this.paymentHandler.activity.setResult(Activity.RESULT_CANCELED, intent);
            this.paymentHandler.upiConfig.setPaymentType("none");
            if (!paymentHandler.activity.isFinishing() && !paymentHandler.activity.isDestroyed()) {
                this.paymentHandler.activity.finish();
            }
        }
    }
}
