/*
 * Builds one shared PayU analytics object on the first call and returns that object on every later
 * call, ignoring the context passed to those calls.
 */
package com.payu.upisdk.util;

import android.content.Context;

import com.payu.payuanalytics.analytics.factory.AnalyticsFactory;
import com.payu.payuanalytics.analytics.model.AnalyticsConfig;
import com.payu.payuanalytics.analytics.model.AnalyticsType;
import com.payu.payuanalytics.analytics.model.PayUAnalytics;

public abstract class PayUAnalyticsProvider {

  public static PayUAnalytics instance;

  public static PayUAnalytics getAnalytics(Context context) {
    if (instance == null) {
      String identifier = AnalyticsType.PAYU_ANALYTICS.name();

      AnalyticsConfig analyticsConfig = new AnalyticsConfig();
      // The initiator identifier is the SDK package joined with the enum name, giving
      // com.payu.upisdkPAYU_ANALYTICS.
      analyticsConfig.setInitiatorIdentifier("com.payu.upisdk".concat(identifier));

      instance = (PayUAnalytics) new AnalyticsFactory(context, analyticsConfig)
          .getAnalyticsClass(AnalyticsType.PAYU_ANALYTICS);
    }
    return instance;
  }
}
