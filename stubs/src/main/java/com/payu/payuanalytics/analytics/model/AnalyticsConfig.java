// Stand-in for the maker's analytics library: who is logging.
package com.payu.payuanalytics.analytics.model;

public class AnalyticsConfig {

    String initiatorIdentifier;

    public void setInitiatorIdentifier(String initiatorIdentifier) {
        this.initiatorIdentifier = initiatorIdentifier;
    }
}
