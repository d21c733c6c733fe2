// Stand-in for the maker's analytics library: the kinds of analytics client.
package com.payu.payuanalytics.analytics.model;

public enum AnalyticsType {
    PAYU_ANALYTICS,
    PAYU_DEVICE_ANALYTICS
}
