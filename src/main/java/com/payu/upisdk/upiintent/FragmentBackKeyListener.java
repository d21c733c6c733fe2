/*
 * Sends back-key releases on a view to the held PaymentResponseUpiSdkFragment and consumes them,
 * while all other key events fall through to the view's default handling.
 */
package com.payu.upisdk.upiintent;

import android.view.KeyEvent;
import android.view.View;

/**
 * OnKeyListener that forwards back-key presses to
 * {@code fragment.onBackButtonClicked()}.
 */
public final class FragmentBackKeyListener implements View.OnKeyListener {
  public final PaymentResponseUpiSdkFragment fragment;

  public FragmentBackKeyListener(PaymentResponseUpiSdkFragment fragment) {
    this.fragment = fragment;
  }

  @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only ACTION_UP is matched, so one press calls the fragment once rather than on both key down
    // and key up.
    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
      fragment.onBackButtonClicked();
      return true;
    }
    return false;
  }
}
