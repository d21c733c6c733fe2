/*
 * Turns a PollingVerify result into a merchant callback. It logs receipt, drops results that
 * arrive after the activity is gone, then ends polling on the controller and reports success or
 * failure to the PayUUPICallback held by UpiSdkHolder.
 */
package com.payu.upisdk.upiintent;

import com.payu.socketverification.interfaces.IVerifyResponse;
import com.payu.socketverification.util.NetworkUtil;
import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.util.PayULogger;

/**
 * IVerifyResponse implementation that receives PollingVerify results and passes the
 * transaction status on to the merchant's PayUUPICallback.
 */
public final class PollingResponseHandler implements IVerifyResponse {
  public final PollingController controller;

  public PollingResponseHandler(PollingController controller) {
    this.controller = controller;
  }

  @Override public void getVerifyResponse(boolean isFinished, String response) {
    PayULogger.log("PollingVerify response: " + response);

    // With a null PollingCallback every log call is skipped, and so is the lifecycle check below,
    // so the result is always delivered.
    if (controller.callback != null) {
      controller.callback.logEvent("long_polling_from",
          "polling_response_received_isFinished_" + isFinished);
    }

    // Ignore the result once the activity is finishing or destroyed.
    if (controller.callback != null && !controller.callback.isActive()) {
      if (controller.callback != null) {
        controller.callback.logEvent("activity_finished",
            "polling_callback_ignored_lifecycle_dead");
      }
      return;
    }

    // Polling is over: drop the poller and dismiss the progress dialog
    controller.poller = null;
    // The controller's dismiss checks on its own that the dialog and the activity are still alive.
    controller.dismissProgressDialog();

    PayUUPICallback cb = UpiSdkHolder.instance.upiCallback;
    if (cb != null) {
      String status = NetworkUtil.getTransactionStatus(response);
      if (controller.callback != null) {
        controller.callback.logEvent("trxn_status_upi_sdk",
            "polling_verify_status_" + status);
      }
      // Only a case-insensitive "success" counts as success. Any other status, including null,
      // goes to onPaymentFailure, and both callbacks receive the raw response string.
      if (status != null && "success".equalsIgnoreCase(status)) {
        if (controller.callback != null) {
          controller.callback.logEvent("trnx_status_onSuccess",
              "polling_verify_success");
        }
        cb.onPaymentSuccess(response, null);
      } else {
        if (controller.callback != null) {
          controller.callback.logEvent("trnx_status_onFailure",
              "polling_verify_failure_status_" + status);
        }
        cb.onPaymentFailure(response, null);
      }
    } else {
      // Without a merchant callback the result is only logged, although the poller and dialog have
      // already been cleared.
      if (controller.callback != null) {
        controller.callback.logEvent("error_callback_failed",
            "PayUPICallback_is_null");
      }
    }
  }
}
