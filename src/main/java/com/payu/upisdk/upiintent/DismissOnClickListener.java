/*
 * Closes the dialog when any of its buttons is pressed, and does nothing else.
 */
package com.payu.upisdk.upiintent;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {

  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
