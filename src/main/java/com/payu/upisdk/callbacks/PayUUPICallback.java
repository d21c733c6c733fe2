package com.payu.upisdk.callbacks;

import android.app.AlertDialog;

import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.upi.IValidityCheck;

/**
 * What a merchant receives from the SDK. Every method does nothing by default; the merchant
 * overrides those it needs.
 */
public abstract class PayUUPICallback {

    public void onPaymentSuccess(String payuResponse, String merchantResponse) {
    }

    public void onPaymentFailure(String payuResponse, String merchantResponse) {
    }

    public void onUpiErrorReceived(int errorCode, String errorMessage) {
    }

    public void isPaymentOptionAvailable(boolean isAvailable, PaymentOption paymentOption) {
    }

    public void isPaymentOptionAvailable(boolean isAvailable, String paymentName) {
    }

    public void onPaymentTerminate() {
    }

    public void onBackApprove() {
    }

    public void onBackDismiss() {
    }

    /**
     * The merchant may customise the back confirmation dialog before it is shown.
     */
    public void onBackButton(AlertDialog.Builder builder) {
    }

    /**
     * The customer typed a VPA in the app chooser; iValidityCheck.verifyVpa(hash) checks it.
     */
    public void onVpaEntered(String vpa, IValidityCheck iValidityCheck) {
    }

    public void onCommandResponse(String result, String command) {
    }
}
