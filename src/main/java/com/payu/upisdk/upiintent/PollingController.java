/*
 * Runs the status-polling phase of a UPI intent payment. startPolling shows a progress dialog,
 * wires the back key to a cancel confirmation, then hands the socket details to PollingVerify.
 * Results arrive through PollingResponseHandler, which clears poller and calls
 * dismissProgressDialog. CancelKeyListener reads and writes cancelDialog so that only one
 * confirmation is visible at a time. The three mutable fields are shared with those classes in
 * this way.
 */
package com.payu.upisdk.upiintent;

import android.app.Activity;
import android.app.AlertDialog;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.socketverification.polling.PollingVerify;
import com.payu.socketverification.util.PayUSocketInfo;
import com.payu.socketverification.widgets.PayUProgressDialog;
import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.bean.UpiConfig;

/**
 * Holds the long-polling state: the poller, the progress dialog and the
 * cancel-confirmation dialog.
 */
public final class PollingController {

  public final Activity activity;
  public final PaymentRequestData paymentData;
  public final UpiConfig upiConfig;
  public final PayUAnalytics analytics;
  public final UpiIntentHandler paymentHandler;
  public final PollingCallback callback;

  /**
   * Set when long polling starts and set back to null by PollingResponseHandler when a result
   * arrives.
   */
  public PollingVerify poller;
  public PayUProgressDialog progressDialog;
  public AlertDialog cancelDialog;

  public PollingController(Activity activity, PaymentRequestData paymentData,
      UpiConfig upiConfig, PayUAnalytics analytics,
      UpiIntentHandler paymentHandler, PollingCallback callback) {
    this.activity = activity;
    this.paymentData = paymentData;
    this.upiConfig = upiConfig;
    this.analytics = analytics;
    this.paymentHandler = paymentHandler;
    this.callback = callback;
  }

  /**
   * Dismisses the progress dialog only if both the dialog and the Activity are alive.
   */
  public void dismissProgressDialog() {
    if (progressDialog != null
        && progressDialog.isShowing()
        && activity != null
        && !activity.isDestroyed()
        && !activity.isFinishing()) {
      progressDialog.dismiss();
      // Clearing the field makes a later startPolling build a fresh dialog, and makes a repeated
      // dismiss call do nothing.
      progressDialog = null;
    }
  }

  /**
   * Shows the progress dialog while the activity is alive and starts long polling for the
   * transaction status. Without socket parameters the transaction is reported as cancelled.
   */
  public void startPolling() {
    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
      // An existing dialog is reused so repeated calls do not stack dialogs. The cancel key
      // listener is attached again on every call.
      if (progressDialog == null) {
        progressDialog = new PayUProgressDialog(activity, UpiSdkHolder.instance.progressDialogCustomView);
      }
      progressDialog.setCancelable(false);
      progressDialog.setOnKeyListener(new CancelKeyListener(this));
      // When a merchant custom view is set, the dialog is built with it but is not shown here.
      if (UpiSdkHolder.instance.progressDialogCustomView == null
          && !activity.isFinishing()
          && !activity.isDestroyed()) {
        progressDialog.setPayUDialogSettings(activity);
        progressDialog.show();
      }
    }

    if (paymentData != null
        && paymentData.socketPaymentResponse != null) {
      PayUSocketInfo socketInfo = new PayUSocketInfo();
      socketInfo.setReferenceId(paymentData.referenceId);
      socketInfo.setPushServiceUrl(paymentData.socketPaymentResponse.getPushServiceUrl());
      // Interval and expiry arrive as strings. A null or empty string leaves PayUSocketInfo's own
      // value in place, while a non-numeric string makes Long.parseLong throw
      // NumberFormatException out of this method.
      final String pollInterval = paymentData.socketPaymentResponse.getUpiServicePollInterval();
      if (pollInterval != null && !pollInterval.isEmpty()) {
        socketInfo.setUpiServicePollInterval(Long.parseLong(pollInterval));
      }
      final String pushExpiry = paymentData.socketPaymentResponse.getSdkUpiPushExpiry();
      if (pushExpiry != null && !pushExpiry.isEmpty()) {
        socketInfo.setSdkUpiPushExpiry(Long.parseLong(pushExpiry));
      }
      PollingResponseHandler verifyResponse = new PollingResponseHandler(this);
      poller = new PollingVerify();
      // The handler created above receives the poll result, and the merchant key and transaction
      // ID from upiConfig are passed along with the socket info.
      poller.startLongPolling(activity, socketInfo, verifyResponse, analytics,
          upiConfig.getMerchantKey(), upiConfig.getTransactionID());
    } else {
      if (callback != null) {
        callback.logEvent("payment_handler_null",
            "paymentResponse or socketParams is null for polling");
      }
      // Polling cannot start without socket parameters; report the transaction as cancelled.
      if (paymentHandler != null) {
        paymentHandler.sendTxnStatus("cancel", "Customer cancelled on PSP App");
      }
    }
  }
}
