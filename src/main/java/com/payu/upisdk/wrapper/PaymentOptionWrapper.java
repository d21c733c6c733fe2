/*
 * Base type for the per-app UPI wrappers. It holds the merchant callback that subclasses fill from
 * UpiSdkHolder and that their callback handlers forward results to.
 */
package com.payu.upisdk.wrapper;

import android.app.Activity;
import android.content.Context;

import com.payu.upisdk.callbacks.PayUUPICallback;

public abstract class PaymentOptionWrapper {
    public PayUUPICallback callback;



    public PaymentOptionWrapper() {
    }


    public abstract void notifyActivity(Activity activity, String value);

    public abstract void checkPaymentAvailability(Context activity, String storedPaymentOptionHash, String merchantKey, String userCredentials) throws Exception;
}
