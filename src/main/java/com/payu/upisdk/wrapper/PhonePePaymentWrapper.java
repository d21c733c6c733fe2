/*
 * Drives PhonePe UPI payments through a PhonePe module reached only by reflection. initWrapper
 * loads com.payu.phonepe.PhonePeWrapper and builds it with the PhonePeCallbackHandler field, the
 * route by which results return. checkPaymentAvailability always builds a fresh instance before
 * asking it to check availability. startPayment reuses any existing instance and stores the
 * Activity, config and analytics object that logTransaction reads. It then writes two version
 * fields into com.payu.phonepe.PhonePe and calls makePayment with the user-cache flag. Failures
 * are logged and rethrown wrapped in a plain Exception.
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

public final class PhonePePaymentWrapper extends PaymentOptionWrapper {

    public UpiConfig config;
    /**
     * Instance of the loaded PhonePeWrapper class, kept as Object. It stays null until initWrapper
     * succeeds.
     */
    public Object phonePeWrapper;
    public UpiUtil helper;
    public final PhonePeCallbackHandler handler = new PhonePeCallbackHandler(this);
    /**
     * Weak, so the wrapper does not keep the Activity alive after it closes.
     */
    public WeakReference<Activity> activityRef;
    public PayUAnalytics analytics;

    public PhonePePaymentWrapper() {

    }

    @Override
    public final void notifyActivity(Activity activity, String value) {

    }

    @Override
    public final void checkPaymentAvailability(Context context, String storedPaymentOptionHash, String merchantKey, String userCredentials) throws Exception {

        PayUUPICallback callback = UpiSdkHolder.instance.upiCallback;
        // Keeps the previous callback when the holder has none.
        if (callback != null) this.callback = callback;

        try {
            // Replaces phonePeWrapper on every check. Until startPayment sets activityRef,
            // logTransaction records no analytics for callbacks this raises.
            initWrapper();

            PayULogger.log("Class Name: " + PhonePePaymentWrapper.class.getCanonicalName() + " PaymentOptionHash " + storedPaymentOptionHash + "\n Merchant key " + merchantKey + "\nUser credentials " + userCredentials);

            Method checkForAvailability = phonePeWrapper.getClass().
                    getMethod("checkForPaymentAvailability", Context.class, String.class, String.class, String.class);
            checkForAvailability.invoke(phonePeWrapper, context, storedPaymentOptionHash, merchantKey, userCredentials);
        } catch (Exception e1) {
            // For an InvocationTargetException the cause is the exception thrown inside
            // checkForPaymentAvailability. For other exceptions it may be null.
            PayULogger.log("Class Name: " + PhonePePaymentWrapper.class.getCanonicalName() + "checkForPaymentOptionAvailability exception " + e1.getCause());
            throw new Exception(e1);
        }
    }

    public final void startPayment(Activity activity, UpiConfig config) throws Exception {
        try {

            PayUUPICallback callback = UpiSdkHolder.instance.upiCallback;

            if (callback != null) this.callback = callback;

            // An instance from an earlier availability check is reused; otherwise one is built
            // here.
            if(phonePeWrapper == null)
                initWrapper();

            activityRef = new WeakReference<>(activity);
            helper = new UpiUtil();
            this.config = config;

            // Assigned before makePayment so that callbacks raised during payment find analytics,
            // config and activityRef ready for logTransaction.
            this.analytics = PayUAnalyticsProvider.getAnalytics(activity.getApplicationContext());

            PayULogger.log("Class Name: " + PhonePePaymentWrapper.class.getCanonicalName() + " Postdata " + config.getPayuPostData());

            String className = "com.payu.phonepe.PhonePe";
            String cbVersionName =  "cb_version_name";
            String cbVersion =  Upi.cbVersion;
            String upiSDKversionName = "upi_sdk_version";
            String upiSDKVersion = "1.8.21";

            // A null or whitespace-only cbVersion skips this write, leaving the field as it was.
            if (cbVersion != null && !cbVersion.trim().equals("")) {
                try {
                    Class<?> clazz = Class.forName(className);
                    Field cbVersionField = clazz.getDeclaredField(cbVersionName);
                    cbVersionField.setAccessible(true);
                    // A null target is valid because the field is static. Any lookup or access
                    // failure is swallowed.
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

            // The third parameter must be declared as Boolean, not boolean. getMethod matches
            // parameter types exactly and throws NoSuchMethodException otherwise.
            final Method intentMethod = phonePeWrapper.getClass().getMethod("makePayment",
                    Activity.class, String.class, Boolean.class, View.class);
            // Errors raised inside makePayment come back as InvocationTargetException, which the
            // catch below wraps and rethrows.
            intentMethod.invoke(phonePeWrapper, activity, config.getPayuPostData(), config.isPhonePeUserCacheEnabled(), config.getProgressDialogCustomView());

        } catch (Exception e) {
            PayULogger.log("Class name " + PhonePePaymentWrapper.class.getCanonicalName() + " Exception " + e.getMessage());
            throw new Exception(e);
        }

    }

    public final void initWrapper() throws Exception {
        try {
            ClassLoader cl = PhonePePaymentWrapper.class.getClassLoader();
            Class<?> clazz;
            clazz = cl.loadClass("com.payu.phonepe.PhonePeWrapper");
            Constructor<?> phonePeConstructorMethod = clazz.getDeclaredConstructor(InvocationHandler.class);
            phonePeConstructorMethod.setAccessible(true);
            phonePeWrapper = phonePeConstructorMethod.newInstance(handler);

        } catch (Exception e1) {
            PayULogger.log("Class name " + PhonePePaymentWrapper.class.getCanonicalName() + " Exception " + e1.getMessage());
            throw new Exception(e1);
        }
    }

    public static void logTransaction(PhonePePaymentWrapper phonePePaymentWrapper, String eventName) {
        try {
            // Only a null reference is checked. If the Activity was collected, get() returns null
            // and isFinishing throws a NullPointerException, which the catch below logs instead of
            // sending the event.
            if (phonePePaymentWrapper.activityRef != null && !phonePePaymentWrapper.activityRef.get().isFinishing() && !phonePePaymentWrapper.activityRef.get().isDestroyed())
                phonePePaymentWrapper.analytics.log(UpiUtil.buildAnalyticsJson(phonePePaymentWrapper.activityRef.get().getApplicationContext(),
                        "trxn_status_upi_sdk",
                        eventName,
                        UpiUtil.getQueryParamValue(phonePePaymentWrapper.config.getPayuPostData(), "key"),
                        UpiUtil.getQueryParamValue(phonePePaymentWrapper.config.getPayuPostData(), "txnId")));
        } catch (Exception e) {
            // Analytics failures are swallowed here, so the caller's forwarding to the merchant
            // callback still runs.
            PayULogger.log("Class " + "analyticsLogging" + ": " + "trxn_status_upi_sdk" + " " + eventName + " " + e.getMessage());
        }
    }
}
