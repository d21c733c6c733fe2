package com.payu.upisdk.callbacks;

/**
 * Told when a collect payment has ended, so that the host screen stays open.
 */
public interface WebViewListener {
    void onPaymentFinished();
}
