/*
 * Runs on the UI thread when the response timer expires, and finishes the handler's transaction if
 * its activity is still alive.
 */
package com.payu.upisdk.upi;

public final class TimeoutFinishRunnable implements Runnable {

    public final ResponseTimer owner;

    public TimeoutFinishRunnable(ResponseTimer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!owner.owner.activity.isFinishing() && !owner.owner.activity.isDestroyed()) {
            owner.owner.finishTransaction();
        }
    }

}
