// Stand-in for the maker's analytics library: device details, written to logcat and sent nowhere.
package com.payu.payuanalytics.analytics.model;

import android.util.Log;

public class PayUDeviceAnalytics {

    private static final String TAG = "DeviceAnalytics";

    private final String initiator;

    public PayUDeviceAnalytics(AnalyticsConfig config) {
        this.initiator = config.initiatorIdentifier;
    }

    public void log(String details) {
        Log.d(TAG, initiator + ": " + details);
    }
}
