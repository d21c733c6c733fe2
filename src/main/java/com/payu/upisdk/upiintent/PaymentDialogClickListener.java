package com.payu.upisdk.upiintent;

import android.content.DialogInterface;

import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.upi.ClassNameLogHelper;
import com.payu.upisdk.util.PayULogger;

/**
 * DialogInterface.OnClickListener for the back-press transaction cancellation dialog.
 *
 * <p>Positive button: posts to paytxn on a background thread, calls
 * {@code onBackApprove()} on the merchant callback and finishes the activity.
 * Negative button: dismisses the dialog and calls {@code onBackDismiss()}.</p>
 */
public final class PaymentDialogClickListener implements DialogInterface.OnClickListener {
  public final PaymentResponseUpiSdkActivity activity;

  public PaymentDialogClickListener(PaymentResponseUpiSdkActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialogInterface, int button) {
    // BUTTON_NEUTRAL does nothing.
    if (button == DialogInterface.BUTTON_POSITIVE) {
      PayULogger.log(ClassNameLogHelper.appendClassName(PaymentDialogClickListener.class,
          new StringBuilder("Class Name: "),
          "getPayUUpiSdkCallback  used when doing through Upi Sdk  ")
          .append(UpiSdkHolder.instance.upiCallback).toString());
      // POST to paytxn off the UI thread
      Thread thread = new Thread(new PaytxnPostRunnable(activity));
      thread.setPriority(Thread.MAX_PRIORITY);
      thread.start();
      if (null != UpiSdkHolder.instance.upiCallback) {
        UpiSdkHolder.instance.upiCallback.onBackApprove();
      }
      // Guarded so finish() is not called again on an Activity that is already closing.
      if (!activity.isFinishing() && !activity.isDestroyed()) {
        activity.finish();
      }
    } else if (button == DialogInterface.BUTTON_NEGATIVE) {
      dialogInterface.dismiss();
      if (null != UpiSdkHolder.instance.upiCallback) {
        UpiSdkHolder.instance.upiCallback.onBackDismiss();
      }
    }
  }
}
