/*
 * Handles the confirm and cancel buttons of a dialog raised during a UPI payment. Positive logs
 * the merchant callback held in UpiSdkHolder, asks the fragment to post to paytxn, then calls
 * onBackApprove. Negative dismisses the dialog and calls onBackDismiss. Any other button does
 * nothing, and each callback call is skipped when none is set.
 */
package com.payu.upisdk.upiintent;

import android.content.DialogInterface;

import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.upi.ClassNameLogHelper;
import com.payu.upisdk.util.PayULogger;

public final class BackButtonApproveListener implements DialogInterface.OnClickListener {

  /**
   * The Fragment.
   */
  public final PaymentResponseUpiSdkFragment fragment;

  /**
   * Constructor Initialised PaymentResponseUpiSdkFragment.
   * @param fragment PaymentResponseUpiSdkFragment
   */
  public BackButtonApproveListener(PaymentResponseUpiSdkFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(final DialogInterface dialog, final int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      final UpiSdkHolder sdkHolder = UpiSdkHolder.instance;
      PayULogger.log(ClassNameLogHelper.appendClassName(BackButtonApproveListener.class,
          new StringBuilder("Class Name: "),
          "getPayUUpiSdkCallback  used when doing through Upi Sdk  ")
          .append(sdkHolder.upiCallback)
          .toString());
      // The fragment's paytxn post is requested before the merchant is told, and it is requested
      // whether or not a callback is set.
      fragment.postToPaytxn();
      final PayUUPICallback payUUPICallback = sdkHolder.upiCallback;
      if (null != payUUPICallback)
        payUUPICallback.onBackApprove();
    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
      dialog.dismiss();
      final PayUUPICallback payUUPICallback = UpiSdkHolder.instance.upiCallback;
      if (null != payUUPICallback)
        payUUPICallback.onBackDismiss();
    }
  }
}
