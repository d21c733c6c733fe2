// Stand-in for the maker's analytics library: hands out the analytics client for a type.
package com.payu.payuanalytics.analytics.factory;

import android.content.Context;

import com.payu.payuanalytics.analytics.model.AnalyticsConfig;
import com.payu.payuanalytics.analytics.model.AnalyticsType;
import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.payuanalytics.analytics.model.PayUDeviceAnalytics;

public class AnalyticsFactory {

    private final AnalyticsConfig config;

    public AnalyticsFactory(Context context, AnalyticsConfig config) {
        this.config = config;
    }

    /**
     * A PayUAnalytics or a PayUDeviceAnalytics, as the type asks; callers cast.
     */
    public Object getAnalyticsClass(AnalyticsType type) {
        return type == AnalyticsType.PAYU_DEVICE_ANALYTICS
                ? new PayUDeviceAnalytics(config) : new PayUAnalytics(config);
    }
}
