/*
 * Writes verbose messages under the tag PAYU, but only when verbose logging is enabled for that
 * tag.
 */
package com.payu.upisdk.util;

import android.util.Log;

public abstract class PayULogger {

  private static final String TAG = "PAYU";

  public static synchronized void log(String message) {
    if (Log.isLoggable(TAG, Log.VERBOSE)) {
      Log.v(TAG, message);
    }
  }

}
