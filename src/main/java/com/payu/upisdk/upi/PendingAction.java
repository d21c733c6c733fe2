/*
 * Deferred no-argument action that UpiPaymentHandler keeps in pendingAction and runs once it is
 * ready.
 */
package com.payu.upisdk.upi;

public interface PendingAction {
    void run();
}
