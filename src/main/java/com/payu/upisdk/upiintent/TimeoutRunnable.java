package com.payu.upisdk.upiintent;

/**
 * Runnable posted to the activity's UI thread when TimeoutTask fires.
 * Propagates the timeout to UpiIntentHandler as a transaction failure.
 */
public final class TimeoutRunnable implements Runnable {
  public final TimeoutTask timerTask;

  public TimeoutRunnable(TimeoutTask timerTask) {
    this.timerTask = timerTask;
  }

  /**
   * Runs on the UI thread and reports the timeout as a failure with reason "timeout".
   */
  @Override public void run() {
    timerTask.owner.sendTxnStatus("failure", "timeout");
  }
}
