package com.payu.upisdk.upiintent;

import android.view.KeyEvent;
import android.view.View;

/**
 * OnKeyListener that forwards back-key presses to the fragment held by a
 * {@link PaymentWebViewClient2}.
 */
public final class FragmentBackKeyHolderListener implements View.OnKeyListener {

  public final PaymentWebViewClient2 holder;

  public FragmentBackKeyHolderListener(PaymentWebViewClient2 holder) {
    this.holder = holder;
  }

  /**
   * Same rule as FragmentBackKeyListener, but the fragment is read from the holder on each event,
   * so the holder's current fragment receives the press.
   */
  @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
    // handle back keys and ignore other keys
    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
      holder.fragment.onBackButtonClicked();
      return true;
    }
    return false;
  }
}
