// Stand-in for the maker's analytics library: event analytics, written to logcat and sent nowhere.
package com.payu.payuanalytics.analytics.model;

import android.util.Log;

public class PayUAnalytics {

    private static final String TAG = "Analytics";

    private final String initiator;

    public PayUAnalytics(AnalyticsConfig config) {
        this.initiator = config.initiatorIdentifier;
    }

    public void log(String event) {
        Log.d(TAG, initiator + ": " + event);
    }
}
