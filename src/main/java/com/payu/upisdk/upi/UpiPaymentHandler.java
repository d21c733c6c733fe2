/*
 * JavaScript bridge between a payment web page and the UPI SDK that tracks one transaction's
 * outcome. onPayuSuccess and onPayuFailure record the PayU response and start a response timer.
 * onSuccess and onFailure record the merchant message and finish at once, while onCancel returns a
 * cancelled result. finishTransaction stops any timer and posts PaymentFinishRunnable, which reads
 * paymentSuccess, paymentResponse and resultMessage from this object, so those fields must be set
 * before it runs. Each step is logged and, when a value is given, sent to analytics.
 */
package com.payu.upisdk.upi;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.callbacks.WebViewListener;
import com.payu.upisdk.util.PayULogger;
import com.payu.upisdk.util.UpiConstant;
import com.payu.upisdk.util.UpiUtil;

public final class UpiPaymentHandler {
    public final Activity activity;
    public final PayUAnalytics analytics;
    public final UpiConfig upiConfig;
    /**
     * Defaults to false. Both success paths set it true, and only onPayuFailure sets it back to
     * false; onFailure leaves it unchanged.
     */
    public Boolean paymentSuccess = Boolean.FALSE;
    /**
     * Gate for pendingAction: while it is true, a stored action runs immediately. No code in this
     * class sets it false.
     */
    public Boolean ready = Boolean.TRUE;
    public CountDownTimer countDownTimer;
    /**
     * paymentResponse holds the PayU response from onPayuSuccess or onPayuFailure. resultMessage
     * holds the merchant message from onSuccess or onFailure. Both are passed to the merchant
     * callback together.
     */
    public String paymentResponse;
    public String resultMessage;
    /**
     * Set only by the FragmentActivity constructor. When it is present, PaymentFinishRunnable
     * notifies it instead of finishing the activity.
     */
    public WebViewListener webViewListener;

    public PendingAction pendingAction;

    public UpiPaymentHandler(Activity activity, PayUAnalytics analytics, UpiConfig upiConfig) {
        this.activity = activity;
        this.analytics = analytics;
        this.upiConfig = upiConfig;
    }

    public UpiPaymentHandler(FragmentActivity activity, PayUAnalytics analytics, UpiConfig upiConfig, WebViewListener listener) {
        this.activity = activity;
        this.analytics = analytics;
        this.upiConfig = upiConfig;
        this.webViewListener = listener;
    }

    /**
     * Reports the error only through the callback. With no callback set, nothing is logged.
     */
    private void reportMissingConfig() {
        PayUUPICallback callback = UpiSdkHolder.instance.upiCallback;
        if (callback != null) {
            callback.onUpiErrorReceived(UpiConstant.NOT_PROVIDED_COMPLETE_INFO,
                    "UpiConfig must not be null! " + UpiPaymentHandler.class.getSimpleName());
        }
    }

    @JavascriptInterface
    public void onFailure(String message) {
        StringBuilder logBuilder = new StringBuilder("Class Name: ");
        PayULogger.log(ClassNameLogHelper.appendClassName(UpiPaymentHandler.class, logBuilder, " | onFailure: ").append(message).toString());
        this.resultMessage = message;
        logAnalytics("trnx_status_onFailure", message);
        finishTransaction();
    }

    @JavascriptInterface
    public void onPayuFailure(String message) {
        StringBuilder logBuilder = new StringBuilder("Class Name: ");
        PayULogger.log(ClassNameLogHelper.appendClassName(UpiPaymentHandler.class, logBuilder, " | onPayuFailure: ").append(message).toString());
        // Without an activity the failure is not recorded, but the timer is still started.
        if (this.activity != null) {
            logAnalytics("trnx_status_onPayuFailure", message);
            this.paymentSuccess = Boolean.FALSE;
            this.paymentResponse = message;
        }
        startResponseTimer();
    }

    @JavascriptInterface
    public void onSuccess() {
        // Delegates with an empty message, so logAnalytics sends no event for this call.
        onSuccess("");
    }

    @JavascriptInterface
    public void onPayuSuccess(String payuResponse) {
        paymentSuccess = Boolean.TRUE;
        logAnalytics("trnx_status_onPayuSuccess", payuResponse);
        this.paymentResponse = payuResponse;
        StringBuilder logBuilder = new StringBuilder("Class Name: ");
        PayULogger.log(ClassNameLogHelper.appendClassName(UpiPaymentHandler.class, logBuilder, " | onPayUSuccess ").append(payuResponse).toString());
        startResponseTimer();
    }

    @JavascriptInterface
    public void onSuccess(String message) {
        StringBuilder logBuilder = new StringBuilder("Class Name: ");
        PayULogger.log(ClassNameLogHelper.appendClassName(UpiPaymentHandler.class, logBuilder, "onSuccess ").append(message).toString());
        this.paymentSuccess = Boolean.TRUE;
        this.resultMessage = message;
        logAnalytics("trnx_status_onSuccess", message);
        finishTransaction();
    }

    @JavascriptInterface
    public void onCancel() {
        StringBuilder logBuilder = new StringBuilder("Class Name: ");
        PayULogger.log(ClassNameLogHelper.appendClassName(UpiPaymentHandler.class, logBuilder, " | onCancel ").toString());
        // With an empty message the cancel event is not sent to analytics, but ResultFinisher
        // still finishes the activity.
        onCancel("");
    }

    @JavascriptInterface
    public void onCancel(String message) {
        StringBuilder logBuilder = new StringBuilder("Class Name: ");
        PayULogger.log(ClassNameLogHelper.appendClassName(UpiPaymentHandler.class, logBuilder, " | onCancel: ").append(message).toString());
        if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            logAnalytics("trnx_status_cancel_transaction", message);
            this.activity.runOnUiThread(new ResultFinisher(this, message));
        }
    }

    /**
     * Schedules finishTransaction after the merchant response timeout, which is read from the
     * global UpiSdkHolder config rather than this handler's own upiConfig. Without a global
     * config, no timer starts and a missing-config error is reported through pendingAction
     * instead.
     */
    public final void startResponseTimer() {
        if (UpiSdkHolder.instance.upiConfig != null) {
            // A timer from an earlier call is cancelled, so only the latest one finishes.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new ResponseTimer(this,
                    UpiSdkHolder.instance.upiConfig.getMerchantResponseTimeout()
            ).start();
        } else {
            pendingAction = this::reportMissingConfig;
            if (pendingAction != null && ready) {
                pendingAction.run();
                pendingAction = null;
            }
        }
    }

    public final void logAnalytics(String actionName, String actionValue) {
        try {
            // Empty or null values are skipped, and values are lower-cased before logging. Any
            // exception, including one from a null analytics object or null config, is caught and
            // only logged.
            if (!TextUtils.isEmpty(actionValue)) {
                analytics.log(
                        UpiUtil.buildAnalyticsJson(activity.getApplicationContext(),
                                actionName,
                                actionValue.toLowerCase(),
                                upiConfig.getMerchantKey(),
                                upiConfig.getTransactionID()
                        )
                );
            }
        } catch (Exception e) {
            StringBuilder logBuilder = new StringBuilder("Class Name: ");
            PayULogger.log(ClassNameLogHelper.appendClassName(UpiPaymentHandler.class, logBuilder, " | Exception").append(e.getMessage()).toString());
        }
    }

    /**
     * Shared end point of the success, failure and timeout paths. Cancelling the timer first stops
     * a pending timeout from finishing the transaction a second time.
     */
    public final void finishTransaction() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            // Logs, for example, "onMerchantUrlFinished_isSuccessTransaction: true", which
            // logAnalytics lower-cases before sending.
            logAnalytics("trxn_status_upi_sdk", "onMerchantUrlFinished_isSuccessTransaction: " + paymentSuccess);
            this.activity.runOnUiThread(new PaymentFinishRunnable(this));
        }
    }
}
