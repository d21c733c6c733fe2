/*
 * Lets polling code talk to the payment fragment. The fragment counts as active only while it is
 * attached to an activity and added, and log events become fragment analytics.
 */
package com.payu.upisdk.upiintent;

public final class FragmentCallbackAdapter implements PollingCallback {

  /**
   * The Fragment.
   */
  public final PaymentResponseUpiSdkFragment fragment;

  /**
   * Constructor Initialised PaymentResponseUpiSdkFragment.
   * @param fragment  PaymentResponseUpiSdkFragment
   */
  public FragmentCallbackAdapter(PaymentResponseUpiSdkFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean isActive() {
    return fragment.getActivity() != null && fragment.isAdded();
  }

  @Override
  public final void logEvent(String name, String message) {
    fragment.logAnalytics(name, message);
  }
}
