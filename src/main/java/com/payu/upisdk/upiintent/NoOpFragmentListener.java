package com.payu.upisdk.upiintent;

import com.payu.socketverification.interfaces.FragmentListener;

/**
 * FragmentListener that does nothing.
 */
public final class NoOpFragmentListener implements FragmentListener {
  /**
   * Payment completion is ignored, for callers that must supply some listener.
   */
  @Override public void onPaymentFinished() {
    // nothing to do
  }
}
