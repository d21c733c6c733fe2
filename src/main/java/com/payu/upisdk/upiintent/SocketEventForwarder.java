/*
 * Forwards each of the four PayUSocketEventListener callbacks it overrides, with unchanged
 * arguments, to the same-named method on the held PaymentResponseUpiSdkFragment. The forwarder
 * adds no logic, thread switching or null checks, so the fragment's methods run on whatever thread
 * the socket layer calls from.
 */
package com.payu.upisdk.upiintent;

import com.payu.socketverification.interfaces.PayUSocketEventListener;

/**
 * PayUSocketEventListener that forwards every socket event to
 * {@link PaymentResponseUpiSdkFragment}.
 */
public final class SocketEventForwarder implements PayUSocketEventListener {

  public final PaymentResponseUpiSdkFragment fragment;

  /**
   * The fragment is fixed at construction, so events keep going to it with no check on its state.
   */
  public SocketEventForwarder(PaymentResponseUpiSdkFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void getSocketResult(String socketResult, String referenceId,
                                        String isSurePayFormSubmit, boolean isMerchantHashEnabled) {
    fragment.getSocketResult(socketResult, referenceId, isSurePayFormSubmit, isMerchantHashEnabled);
  }

  @Override public void errorReceived(int errorCode, String errorMessage) {
    fragment.errorReceived(errorCode, errorMessage);
  }

  @Override public void transactionCancelled() {
    fragment.transactionCancelled();
  }

  @Override public void onSocketCreated() {
    fragment.onSocketCreated();
  }
}
