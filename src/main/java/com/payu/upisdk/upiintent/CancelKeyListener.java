package com.payu.upisdk.upiintent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.payu.upisdk.R;

/**
 * DialogInterface.OnKeyListener for the polling progress dialog. On the back key it asks
 * the user to confirm cancelling the transaction.
 */
public final class CancelKeyListener implements DialogInterface.OnKeyListener {
  public final PollingController controller;

  public CancelKeyListener(PollingController controller) {
    this.controller = controller;
  }

  /**
   * Acts only on the back key's ACTION_UP, so one press opens at most one confirmation. Every
   * other key or action returns false and gets the dialog's default handling.
   */
  @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
      // Guard: never show a new dialog on a destroyed or finishing Activity
      if (controller.activity == null
          || controller.activity.isFinishing()
          || controller.activity.isDestroyed()) {
        return true;
      }
      // Guard: if the cancel-confirm dialog is already visible,
      // consume the event without creating a second overlapping dialog
      if (controller.cancelDialog != null && controller.cancelDialog.isShowing()) {
        return true;
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
      // Not cancelable, so the user must choose Yes or No.
      builder.setCancelable(false);
      builder.setMessage(
          controller.activity.getString(R.string.do_you_really_want_to_cancel_the_transaction));
      builder.setPositiveButton("Yes", new BackButtonCancelListener(this));
      builder.setNegativeButton("No", new DismissOnClickListener());
      // Stored on the controller so the isShowing guard sees it on the next back press.
      controller.cancelDialog = builder.create();
      controller.cancelDialog.show();
      return true;
    }
    return false;
  }
}
