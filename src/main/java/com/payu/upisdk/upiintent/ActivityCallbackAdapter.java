/*
 * Adapts a PaymentResponseUpiSdkActivity to PollingCallback, so polling code can check whether the
 * activity is still alive and log analytics through it without depending on the activity class.
 */
package com.payu.upisdk.upiintent;

/**
 * Adapter that bridges {@link PollingCallback} to a live {@link PaymentResponseUpiSdkActivity}.
 */
public final class ActivityCallbackAdapter implements PollingCallback {

  public final PaymentResponseUpiSdkActivity activity;

  public ActivityCallbackAdapter(PaymentResponseUpiSdkActivity activity) {
    this.activity = activity;
  }

  @Override public boolean isActive() {
    return !activity.isFinishing() && !activity.isDestroyed();
  }

  @Override public void logEvent(String key, String value) {
    activity.logAnalytics(key, value);
  }
}
