/*
 * Mirrors the PayUUPICallback methods as a plain interface, as a java.lang.reflect.Proxy requires.
 */
package com.payu.upisdk.callbacks;

import android.app.AlertDialog;

import com.payu.upisdk.upi.IValidityCheck;

/**
 * The callbacks that UpiWrapper hands to a host SDK's InvocationHandler.
 */
public interface PayUUPICallbackInterface {

    void onPaymentSuccess(String payuResponse, String merchantResponse);

    void onPaymentFailure(String payuResponse, String merchantResponse);

    void onUpiErrorReceived(int errorCode, String errorMessage);

    /**
     * Only the String overload exists here; PayUUPICallback's PaymentOption overload has no
     * counterpart.
     */
    void isPaymentOptionAvailable(boolean isAvailable, String paymentName);

    void onPaymentTerminate();

    void onBackApprove();

    void onBackDismiss();

    void onBackButton(AlertDialog.Builder builder);

    void onVpaEntered(String vpa, IValidityCheck iValidityCheck);

    void onCommandResponse(String result, String command);
}
