package com.payu.upisdk.upiintent;

import android.view.KeyEvent;
import android.view.View;

/**
 * OnKeyListener that forwards back-key presses to the fragment held by a
 * {@link FragmentPaymentWebViewClient}.
 */
public final class FragmentBackKeyHolderListener implements View.OnKeyListener {

  public final FragmentPaymentWebViewClient webViewClient;

  public FragmentBackKeyHolderListener(FragmentPaymentWebViewClient webViewClient) {
    this.webViewClient = webViewClient;
  }

  /**
   * Same rule as FragmentBackKeyListener, but the fragment is read from the web view client on
   * each event, so the client's current fragment receives the press.
   */
  @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
    // handle back keys and ignore other keys
    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
      webViewClient.fragment.onBackButtonClicked();
      return true;
    }
    return false;
  }
}
