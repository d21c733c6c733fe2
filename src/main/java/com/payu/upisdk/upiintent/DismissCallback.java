package com.payu.upisdk.upiintent;

/**
 * Callback notified on dismissal.
 */
public interface DismissCallback {

  /**
   * Called on dismissal; no argument tells how the dismissal happened.
   */
  void onDismiss();
}
