package com.payu.upisdk.upiintent;

import java.util.TimerTask;

/**
 * TimerTask that fires when the UPI intent session times out.
 * Posts a {@link TimeoutRunnable} to the activity's UI thread.
 * Guarded against activity-destroyed state before posting.
 */
public final class TimeoutTask extends TimerTask {
  public final UpiIntentHandler owner;

  public TimeoutTask(UpiIntentHandler owner) {
    this.owner = owner;
  }

  /**
   * Runs on the Timer thread. The report goes to the UI thread and is skipped once the Activity is
   * closing.
   */
  @Override public void run() {
    if (null != owner.activity && !owner.activity.isFinishing() && !owner.activity.isDestroyed()) {
      owner.activity.runOnUiThread(new TimeoutRunnable(this));
    }
  }
}
