/*
 * Drives GPay UPI payments through a GPay module reached only by reflection. initWrapper loads
 * com.payu.gpay.GPayWrapper and builds it with the GPayCallbackHandler field, which is the route
 * by which results come back here. checkPaymentAvailability builds a fresh instance and asks it to
 * check availability. startPayment reuses any existing instance and stores the Activity, config
 * and analytics object that logTransaction later reads. It then writes two version fields into
 * com.payu.gpay.GPay and calls makePayment. Reflection and invocation failures are logged and
 * rethrown wrapped in a plain Exception.
 */
package com.payu.upisdk.wrapper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.upisdk.Upi;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.util.PayULogger;
import com.payu.upisdk.util.PayUAnalyticsProvider;
import com.payu.upisdk.util.UpiUtil;
import com.payu.upisdk.UpiSdkHolder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class GPayPaymentWrapper extends PaymentOptionWrapper {

    public UpiConfig config;
    /**
     * Held as Object because its class is loaded by name at run time. It stays null until
     * initWrapper succeeds.
     */
    public Object gpayWrapper;
    public UpiUtil helper;
    /**
     * Built once per wrapper and handed to every GPayWrapper instance, so callbacks from old and
     * new instances all reach the same fields.
     */
    public final GPayCallbackHandler handler = new GPayCallbackHandler(this);
    public PayUAnalytics analytics;
    /**
     * A weak reference keeps this wrapper from holding the Activity alive. logTransaction checks
     * for a cleared referent before use.
     */
    public WeakReference<Activity> activityRef;

    public GPayPaymentWrapper() {
    }

    @Override
    public final void notifyActivity(Activity activity, String value) {

    }

    @Override
    public final void checkPaymentAvailability(Context context, String storedPaymentOptionHash, String merchantKey, String userCredentials) throws Exception {

        PayUUPICallback callback = UpiSdkHolder.instance.upiCallback;
        // A null holder callback leaves any earlier callback in place instead of clearing it.
        if (callback != null) this.callback = callback;

        try {
            // Called unconditionally, so each availability check replaces gpayWrapper with a new
            // instance. Callbacks raised now find activityRef null until startPayment runs, so
            // logTransaction records no analytics for them.
            initWrapper();
            PayULogger.log("Class Name: " + GPayPaymentWrapper.class.getCanonicalName() + " PaymentOptionHash " + storedPaymentOptionHash + "\n Merchant key " + merchantKey + "\nUser credentials " + userCredentials);
            // For background checks payment option availability checks
            Method checkForPaymentAvailability = gpayWrapper.getClass().
                    getMethod("checkForPaymentAvailability", Context.class, String.class, String.class, String.class);
            // Exceptions thrown inside the target method arrive wrapped in
            // InvocationTargetException. The real error is therefore the cause of the cause of the
            // exception rethrown below.
            checkForPaymentAvailability.invoke(gpayWrapper, context, storedPaymentOptionHash, merchantKey, userCredentials);
        } catch (Exception e1) {
            PayULogger.log("Class Name: " + GPayPaymentWrapper.class.getCanonicalName() + "checkForPaymentOptionAvailability exception " + e1.getMessage());
            throw new Exception(e1);
        }
    }

    public final void startPayment(Activity activity, UpiConfig config) throws Exception {
        try {

            PayUUPICallback callback = UpiSdkHolder.instance.upiCallback;

            if (callback != null) this.callback = callback;

            // Reuses the instance made by an earlier availability check; only a wrapper that was
            // never checked builds one here.
            if(gpayWrapper == null)
                initWrapper();


            activityRef = new WeakReference<>(activity);
            helper = new UpiUtil();
            this.config = config;

            // Set before makePayment because callbacks from the GPay module call logTransaction,
            // which needs analytics, config and activityRef in place.
            this.analytics = PayUAnalyticsProvider.getAnalytics(activity.getApplicationContext());

            PayULogger.log("Class Name: " + GPayPaymentWrapper.class.getCanonicalName() + " Postdata " + config.getPayuPostData());

            String className = "com.payu.gpay.GPay";
            String cbVersionName =  "cb_version_name";
            String cbVersion =  Upi.cbVersion;
            String upiSDKversionName = "upi_sdk_version";
            String upiSDKVersion = "1.8.21";

            // A blank value such as "  " trims to empty and skips this block, leaving the target
            // field untouched.
            if (cbVersion != null && !cbVersion.trim().equals("")) {
                try {
                    Class<?> clazz = Class.forName(className);
                    Field cbVersionField = clazz.getDeclaredField(cbVersionName);
                    cbVersionField.setAccessible(true);
                    // Passing null as the target works only because the field is static. An
                    // instance field would throw, and the catch would ignore it.
                    cbVersionField.set(null, cbVersion);
                    cbVersionField.setAccessible(false);
                } catch (Exception e) {
                    // Setting the version field is best effort; failures are ignored
                }
            }

            try {
                Class<?> clazz = Class.forName(className);
                Field cbVersionField = clazz.getDeclaredField(upiSDKversionName);
                cbVersionField.setAccessible(true);
                cbVersionField.set(null, upiSDKVersion);
                cbVersionField.setAccessible(false);
            } catch (Exception e) {
                // Setting the version field is best effort; failures are ignored
            }

            // getMethod finds only public methods whose parameter types are exactly Activity,
            // String and View. A different signature raises NoSuchMethodException, which is
            // wrapped and rethrown below.
            final Method intentMethod = gpayWrapper.getClass().getMethod("makePayment",
                    Activity.class, String.class, View.class);


            intentMethod.invoke(gpayWrapper, activity, config.getPayuPostData(), config.getProgressDialogCustomView());

            // Skips the analytics event once the Activity is finishing or destroyed.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                analytics.log(UpiUtil.buildAnalyticsJson(activity.getApplicationContext(),
                        "trxn_status_upi_sdk",
                        "gpaywrapper_makePayment",
                        UpiUtil.getQueryParamValue(config.getPayuPostData(), "key"),
                        UpiUtil.getQueryParamValue(config.getPayuPostData(), "txnId")));
            }

        } catch (Exception e) {
            PayULogger.log("Class name " + GPayPaymentWrapper.class.getCanonicalName() + " Exception " + e.getMessage());
            throw new Exception(e);
        }

    }

    public final void initWrapper() throws Exception {
        try
        {
            ClassLoader cl = GPayPaymentWrapper.class.getClassLoader();
            Class<?> clazz;
            clazz = cl.loadClass("com.payu.gpay.GPayWrapper");
            Constructor<?> gpayConstructorMethod = clazz.getDeclaredConstructor(InvocationHandler.class);
            gpayConstructorMethod.setAccessible(true);
            gpayWrapper = gpayConstructorMethod.newInstance(handler);
        } catch (Exception e1) {
            PayULogger.log("Class name " + GPayPaymentWrapper.class.getCanonicalName() + " Exception " + e1.getMessage());
            throw new Exception(e1);
        }
    }

    public static void logTransaction(GPayPaymentWrapper gPayPaymentWrapper, String eventName) {
        try {
            // The guards must pass in order: a reference exists, its Activity was not collected,
            // and it is neither finishing nor destroyed. get() is called afresh for each check.
            if (gPayPaymentWrapper.activityRef != null && gPayPaymentWrapper.activityRef.get() != null && !gPayPaymentWrapper.activityRef.get().isFinishing() && !gPayPaymentWrapper.activityRef.get().isDestroyed())
                gPayPaymentWrapper.analytics.log(UpiUtil.buildAnalyticsJson(gPayPaymentWrapper.activityRef.get().getApplicationContext(),
                    "trxn_status_upi_sdk",
                    eventName,
                    UpiUtil.getQueryParamValue(gPayPaymentWrapper.config.getPayuPostData(), "key"),
                    UpiUtil.getQueryParamValue(gPayPaymentWrapper.config.getPayuPostData(), "txnId")));
        } catch (Exception e) {
            // Any failure while building or sending the event, such as a null config or analytics,
            // is only logged, so callback handling continues.
            PayULogger.log("Class " + "analyticsLogging" + ": " + "trxn_status_upi_sdk" + " " + eventName + " " + e.getMessage());
        }
    }
}
