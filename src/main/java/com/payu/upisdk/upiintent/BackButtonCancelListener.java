/*
 * Abandons the transaction on a dialog click. Whichever button was pressed, it closes the dialog,
 * stops any polling, hides the progress dialog and reports a cancellation. The controller reached
 * through the CancelKeyListener holds the poller, the payment handler and the event callback that
 * these steps share.
 */
package com.payu.upisdk.upiintent;

import android.content.DialogInterface;

import com.payu.socketverification.polling.PollingVerify;
import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.callbacks.PayUUPICallback;

public final class BackButtonCancelListener implements DialogInterface.OnClickListener {
  public final CancelKeyListener holder;

  /**
   * Constructor Initialised CancelKeyListener.
   * @param holder CancelKeyListener
   */
  public BackButtonCancelListener(CancelKeyListener holder) {
    this.holder = holder;
  }

  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // The poller is disposed and then cleared, so a repeated click finds null and skips disposal.
    PollingVerify poller = holder.controller.poller;
    if (poller != null) {
      poller.disposePollingHandler();
      holder.controller.poller = null;
    }
    holder.controller.dismissProgressDialog();
    // When a paymentHandler is present, the failure goes to it. Otherwise it goes to the merchant
    // callback, if one is set, with null payloads.
    if (holder.controller.paymentHandler != null) {

      if (holder.controller.callback != null) {
        // The event name differs by branch: this path logs payu_upi_lifecycle_state, and the other
        // logs socket_trxn_status_upi_sdk.
        holder.controller.callback.logEvent(
            "payu_upi_lifecycle_state",
            "Transaction cancelled by pressing back button.");
      }
      holder.controller.paymentHandler.sendTxnStatus("failure",
          "Transaction cancelled by pressing back button.");
    } else {
      if (holder.controller.callback != null) {

        holder.controller.callback.logEvent(
            "socket_trxn_status_upi_sdk",
            "Transaction cancelled by pressing back button.");
      }
      final PayUUPICallback payUUPICallback = UpiSdkHolder.instance.upiCallback;
      if (payUUPICallback != null) {
        payUUPICallback.onPaymentFailure(null, null);
      }
    }
  }
}
