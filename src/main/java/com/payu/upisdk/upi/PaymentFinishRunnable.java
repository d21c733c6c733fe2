/*
 * Delivers the final payment outcome to the merchant and closes the payment screen. It reads the
 * owning handler's success flag, response and message, and calls the success or failure method on
 * the callback held by UpiSdkHolder, or logs when none is set. It then resets the config's payment
 * type to "none" and either notifies the web-view listener or finishes the activity.
 * UpiPaymentHandler.finishTransaction posts it to the UI thread.
 */
package com.payu.upisdk.upi;

import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.util.PayULogger;

public final class PaymentFinishRunnable implements Runnable {

    public final UpiPaymentHandler owner;

    public PaymentFinishRunnable(UpiPaymentHandler owner) {
        this.owner = owner;
    }

    private void finishPayment() {
        // If the activity is already finishing or destroyed, the outcome is dropped entirely and
        // nothing is reset.
        if (!owner.activity.isFinishing() && !owner.activity.isDestroyed()){
            if (owner.paymentSuccess) {
                PayUUPICallback callback = UpiSdkHolder.instance.upiCallback;
                if (callback != null) {
                    callback.onPaymentSuccess(owner.paymentResponse, owner.resultMessage);
                } else {
                    StringBuilder logBuilder = new StringBuilder("Class Name: ");
                    PayULogger.log(ClassNameLogHelper.appendClassName(PaymentFinishRunnable.class, logBuilder, "| No PayUUpiSdkCallback found, used when trying payment through CB, please assign a callback: com.payu.upisdk.UpiData.setPayUPICallback(PayUUPICallback payUPICallback)").toString());
                }
            } else {
                PayUUPICallback callback = UpiSdkHolder.instance.upiCallback;
                if (callback != null) {
                    callback.onPaymentFailure(owner.paymentResponse, owner.resultMessage);
                } else {
                    StringBuilder logBuilder = new StringBuilder("Class Name: ");
                    PayULogger.log(ClassNameLogHelper.appendClassName(PaymentFinishRunnable.class, logBuilder, " | No PayUUpiSdkCallback found, used when trying payment through UPI SDK, please assign a callback: com.payu.upisdk.UpiData.setPayUPICallback(PayUUPICallback payUPICallback)").toString());
                }
            }
            owner.upiConfig.setPaymentType("none");
            // A listener takes over closing the screen. The activity is finished only when there
            // is no listener, after its state is checked again.
            if (owner.webViewListener != null) {
                owner.webViewListener.onPaymentFinished();
            } else if (!owner.activity.isFinishing() && !owner.activity.isDestroyed()){
                owner.activity.finish();
            }
        }
    }

    @Override
    public final void run() {
        // The action is always stored first. It is then run and cleared only while owner.ready is
        // true; otherwise it stays pending on the owner.
        owner.pendingAction = this::finishPayment;
        if (owner.pendingAction != null && owner.ready) {
            owner.pendingAction.run();
            owner.pendingAction = null;
        }
    }
}
