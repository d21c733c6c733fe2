/*
 * Receives each UPI SDK event, writes a log line through PayULogger, and relays the event to the
 * callbackProxy held by the UpiWrapper given at construction. Most overrides run the superclass
 * method between logging and relaying. onVpaEntered and the String overload of
 * isPaymentOptionAvailable skip the superclass entirely. The PaymentOption overload is reduced to
 * a payment name, so the proxy gets the same String-based call from both overloads.
 */
package com.payu.upisdk;

import android.app.AlertDialog;

import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.upi.IValidityCheck;
import com.payu.upisdk.util.PayULogger;

/**
 * Logs each UPI callback and forwards it to the wrapper's callback.
 */
public final class UpiWrapperCallback extends PayUUPICallback {
    /**
     * Every override reads callbackProxy from this wrapper at call time, so the proxy must be set
     * before the first event arrives or that event throws a NullPointerException.
     */
    public final UpiWrapper upiWrapper;

    /**
     * No null check is made here, so a null wrapper fails only when the first callback is
     * dispatched.
     */
    public UpiWrapperCallback(UpiWrapper upiWrapper){
        this.upiWrapper = upiWrapper;
    }

    @Override
    public final void onVpaEntered(String vpaEntered, IValidityCheck iValidityCheck) {
        PayULogger.log("Class Name: " + UpiWrapperCallback.class.getCanonicalName() +"onVpaEntered upisdk/Upiwrapper vpa "+vpaEntered);
        // The superclass method is not called, so only the proxy handles the entered VPA, with the
        // same IValidityCheck instance passed on unchanged.
        upiWrapper.callbackProxy.onVpaEntered(vpaEntered,iValidityCheck);
    }

    @Override
    public final void onPaymentFailure(String payuResponse, String merchantResponse) {
        // The superclass runs before logging and relaying, so its handling of the failure
        // completes before the proxy sees it; onPaymentSuccess follows the same order.
        super.onPaymentFailure(payuResponse, merchantResponse);
        PayULogger.log("Class Name: " + UpiWrapperCallback.class.getCanonicalName() +"onPaymentFailure  upisdk/upiwrapper payuResult "+payuResponse+"  merchamtResponse  "+merchantResponse);
        upiWrapper.callbackProxy.onPaymentFailure(payuResponse,merchantResponse);
    }

    @Override
    public final void onPaymentSuccess(String payuResponse, String merchantResponse) {
        super.onPaymentSuccess(payuResponse, merchantResponse);
        PayULogger.log("Class Name: " + UpiWrapperCallback.class.getCanonicalName() +"onPaymentSuccess  upisdk/upiwrapper payuResult "+payuResponse+"  merchamtResponse  "+merchantResponse);
        upiWrapper.callbackProxy.onPaymentSuccess(payuResponse,merchantResponse);
    }

    @Override
    public final void isPaymentOptionAvailable(boolean isUPIAppAvailable, String name) {
        PayULogger.log("Class Name: " + UpiWrapperCallback.class.getCanonicalName() +"isPaymentOptionAvailable upisdk/upiwrapper isAvailable "+isUPIAppAvailable +"  PaymentType "+name);
        // The superclass is bypassed for this overload, unlike the PaymentOption overload below.
        upiWrapper.callbackProxy.isPaymentOptionAvailable(isUPIAppAvailable,name);
    }

    @Override
    public final void isPaymentOptionAvailable(boolean isPaymentAppInstalledOrCardBINValid, PaymentOption paymentOption) {
        PayULogger.log("Class Name: " + UpiWrapperCallback.class.getCanonicalName() +" | isPaymentOptionAvailable  upisdk/upiwrapper isAvailable: "+isPaymentAppInstalledOrCardBINValid);
        super.isPaymentOptionAvailable(isPaymentAppInstalledOrCardBINValid, paymentOption);
        // The superclass gets the full PaymentOption, while the proxy gets only getPaymentName().
        // A null option would throw here, after the superclass has already run.
        upiWrapper.callbackProxy.isPaymentOptionAvailable(isPaymentAppInstalledOrCardBINValid,paymentOption.getPaymentName());
    }

    @Override
    public final void onPaymentTerminate() {
        PayULogger.log("Class Name: " + UpiWrapperCallback.class.getCanonicalName() +" | onPaymentTerminate  upisdk/upiwrapper");
        super.onPaymentTerminate();
        upiWrapper.callbackProxy.onPaymentTerminate();
    }

    @Override
    public final void onUpiErrorReceived(int errorCode, String errorMsg) {
        PayULogger.log("Class Name: " + UpiWrapperCallback.class.getCanonicalName() +" | onUpiErrorReceived upisdk/upiwrapper errorCode: " + errorCode + " | errorMsg: " +errorMsg);
        super.onUpiErrorReceived(errorCode, errorMsg);
        upiWrapper.callbackProxy.onUpiErrorReceived(errorCode, errorMsg);
    }

    @Override
    public final void onBackApprove() {
        PayULogger.log("Class Name: " + UpiWrapperCallback.class.getCanonicalName() +" | onBackApprove  upisdk/upiwrapper");
        super.onBackApprove();
        upiWrapper.callbackProxy.onBackApprove();
    }

    @Override
    public final void onBackDismiss() {
        PayULogger.log("Class Name: " + UpiWrapperCallback.class.getCanonicalName() +" | onBackDismiss  upisdk/upiwrapper");
        super.onBackDismiss();
        upiWrapper.callbackProxy.onBackDismiss();
    }

    @Override
    public final void onCommandResponse(String result, String command) {
        // Only the command is logged; the result string is passed to the superclass and the proxy
        // without being written to the log.
        PayULogger.log("Class Name: " + UpiWrapperCallback.class.getCanonicalName() +" | onCommandResponse  upisdk/upiwrapper command: " + command);
        super.onCommandResponse(result, command);
        upiWrapper.callbackProxy.onCommandResponse(result, command);
    }

    @Override
    public final void onBackButton(AlertDialog.Builder builder) {
        PayULogger.log("Class Name: " + UpiWrapperCallback.class.getCanonicalName() +" | onBackButton  upisdk/upiwrapper");
        // The same builder object goes first to the superclass and then to the proxy, so any
        // settings the superclass applies to it are already present when the proxy receives it.
        super.onBackButton(builder);
        upiWrapper.callbackProxy.onBackButton(builder);
    }
}
