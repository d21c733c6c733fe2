package com.payu.upisdk.upiinterface;

import com.payu.upisdk.upiintent.PaymentRequestData;

public interface UpiAppCallback {

  /**
   * Delivers the payment request data once it is ready.
   */
  void onResponse(PaymentRequestData data);

  /**
   * @param packageName Package name of upiapp installed in device.
   * @param versionName Version name of that app.
   */
  void onAppSelected(String packageName, String versionName);

  /**
   * @param isValidPaymentMethodPresent False when no UPI app can be offered.
   * @param cancelReason Why the chooser closed.
   */
  void onDialogCancelled(boolean isValidPaymentMethodPresent, String cancelReason);
}
