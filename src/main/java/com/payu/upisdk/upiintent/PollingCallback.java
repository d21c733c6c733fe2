package com.payu.upisdk.upiintent;

/**
 * Decouples PollingController from the concrete activity.
 */
public interface PollingCallback {
  /**
   * Returns true if the underlying Activity is still active (not finishing and not destroyed).
   * Used as a lifecycle guard before touching Activity UI (PayUProgressDialog) from a polling result.
   *
   * @return true if the Activity is safe to interact with
   */
  boolean isActive();

  /**
   * Logs an event through the underlying Activity.
   *
   * @param key  event key
   * @param value event value / detail string
   */
  void logEvent(String key, String value);
}
