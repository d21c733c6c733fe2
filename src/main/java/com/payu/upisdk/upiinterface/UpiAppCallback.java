package com.payu.upisdk.upiinterface;

import com.payu.upisdk.upiintent.PaymentRequestData;

public interface UpiAppCallback {

  /**
   * Delivers the payment request data once it is ready.
   */
  void onResponse(PaymentRequestData data);

  /**
   * @param packageName Package name of upiapp installed in device.
   * @param appName Name of upi app e.g (phonepe.)
   */
  void onAppSelected(String packageName, String appName);

  /**
   * @param isDialogCancelled Dialog cancelled (true/false)
   * @param appName Name of upi app e.g (phonepe.)
   */
  void onDialogCancelled(boolean isDialogCancelled, String appName);
}
