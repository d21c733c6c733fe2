/*
 * Turns loosely typed payment requests (a post data string with separate values, or a Bundle) into
 * a UpiConfig and passes it to the Upi singleton. The transaction ID and merchant key are not
 * passed in; they are read out of the post data query string. Results go to a UpiWrapperCallback
 * built around this wrapper, while a dynamic proxy exposes the caller's InvocationHandler as a
 * PayUUPICallbackInterface. Availability and VPA checks configure service URLs first and then work
 * through the shared UpiSdkHolder state.
 */
package com.payu.upisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallbackInterface;
import com.payu.upisdk.util.PayULogger;
import com.payu.upisdk.util.UpiUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class UpiWrapper {
    public final Upi upi;
    /**
     * Field initializers run before the constructor body, so this callback receives the wrapper
     * while callbackProxy and upi are still null.
     */
    public final UpiWrapperCallback callback = new UpiWrapperCallback(this);
    public final PayUUPICallbackInterface callbackProxy;

    public UpiWrapper(InvocationHandler callback) {
        // Every method called on callbackProxy is routed to the handler's invoke with its Method
        // and arguments, so the caller's handler needs no compile-time link to the interface.
        this.callbackProxy = (PayUUPICallbackInterface) Proxy.newProxyInstance(PayUUPICallbackInterface.class.getClassLoader(), new Class[]{PayUUPICallbackInterface.class}, callback);
        upi = Upi.getInstance();
    }

    /**
     * Unlike the Bundle overload, the timeout given here is stored as passed, even when it is zero
     * or negative.
     */
    public void makePayment(Activity activity, String payuPostData,
                            Boolean isPhonePeUserCacheEnabled,
                            String paymentType,
                            Integer merchantResponseTimeout,
                            Integer gmsProviderUpdatedStatus,
                            View view,
                            String postUrl
    ) {
        UpiConfig upiConfig = new UpiConfig();
        upiConfig.setMerchantResponseTimeout(merchantResponseTimeout);
        upiConfig.setPayuPostData(payuPostData);
        upiConfig.setPaymentType(paymentType);
        upiConfig.setPostUrl(postUrl);
        upiConfig.setGmsProviderUpdatedStatus(gmsProviderUpdatedStatus);
        upiConfig.setPhonePeUserCacheEnabled(isPhonePeUserCacheEnabled);
        // The post data is parsed once for each field; for example key=K&txnid=T1 yields
        // transaction ID T1 and merchant key K.
        upiConfig.setTransactionID(UpiUtil.parseQueryString(payuPostData).get("txnid"));
        upiConfig.setMerchantKey(UpiUtil.parseQueryString(payuPostData).get("key"));
        upiConfig.setProgressDialogCustomView(view);
        upi.makePayment(callback, activity, upiConfig);
    }

    /**
     * Same mapping as the explicit makePayment, but no Activity is needed: the context is passed
     * through and the fragment built by Upi is returned.
     */
    public Fragment makeSeamlessPayment(String payuPostData, Boolean isPhonePeUserCacheEnabled, String paymentType,
                                        Integer merchantResponseTimeout, Integer gmsProviderUpdatedStatus,
                                        View view, String postUrl, Context context) {
        UpiConfig upiConfig = new UpiConfig();
        upiConfig.setMerchantResponseTimeout(merchantResponseTimeout);
        upiConfig.setPayuPostData(payuPostData);
        upiConfig.setPaymentType(paymentType);
        upiConfig.setPostUrl(postUrl);
        upiConfig.setGmsProviderUpdatedStatus(gmsProviderUpdatedStatus);
        upiConfig.setPhonePeUserCacheEnabled(isPhonePeUserCacheEnabled);
        upiConfig.setTransactionID(UpiUtil.parseQueryString(payuPostData).get("txnid"));
        upiConfig.setMerchantKey(UpiUtil.parseQueryString(payuPostData).get("key"));
        upiConfig.setProgressDialogCustomView(view);
        return upi.makeSeamlessPayment(callback, upiConfig, context);
    }

    /*
    In this method we are fetching saved values from bdlParams (Bundle)
    and setting them in upiConfig (UpiConfig).
    */
    public void makePayment(Activity activity, View view, Bundle bdlParams) {
        UpiConfig upiConfig = new UpiConfig();
        // Bundle.getInt gives 0 for a missing key, so the timeout is set only for a positive
        // value; otherwise UpiConfig keeps its own default.
        if (bdlParams.getInt("merchantResponseTimeout") > 0) {
            upiConfig.setMerchantResponseTimeout(bdlParams.getInt("merchantResponseTimeout"));
        }
        String payuPostData;
        upiConfig.setPayuPostData(payuPostData = bdlParams.getString("payuPostData"));
        upiConfig.setPaymentType(bdlParams.getString("paymentType"));
        upiConfig.setPostUrl(bdlParams.getString("postURL"));
        // Missing int keys read as 0 and missing boolean keys as false, so an absent value is
        // indistinguishable from an explicit 0 or false.
        upiConfig.setGmsProviderUpdatedStatus(bdlParams.getInt("gmsProviderUpdatedStatus"));
        upiConfig.setPhonePeUserCacheEnabled(bdlParams.getBoolean("isPhonePeUserCacheEnabled"));
        upiConfig.setTransactionID(UpiUtil.parseQueryString(payuPostData).get("txnid"));
        upiConfig.setMerchantKey(UpiUtil.parseQueryString(payuPostData).get("key"));
        upiConfig.setProgressDialogCustomView(view);
        upiConfig.setDisableIntentSeamlessFailure(bdlParams.getInt("disableIntentSeamlessFailure"));
        upiConfig.setPackageNameForSpecificApp(bdlParams.getString("packageNameForSpecificApp"));
        upiConfig.setProtectedScreen(bdlParams.getBoolean("isProtectedScreen"));
        // The view is also put on the shared UpiSdkHolder instance, replacing any view left there
        // by an earlier payment.
        UpiSdkHolder.instance.progressDialogCustomView = view;
        upi.makePayment(callback, activity, upiConfig);

    }

    /**
     * Unlike the Bundle makePayment, this variant also reads isProduction and isGenericIntent;
     * when absent, both become false.
     */
    public Fragment makeSeamlessPayment(View view, Bundle bdlParams, Context context) {

        UpiConfig upiConfig = new UpiConfig();
        if (bdlParams.getInt("merchantResponseTimeout") > 0) {
            upiConfig.setMerchantResponseTimeout(bdlParams.getInt("merchantResponseTimeout"));
        }
        String payuPostData;
        upiConfig.setPayuPostData(payuPostData = bdlParams.getString("payuPostData"));
        upiConfig.setPaymentType(bdlParams.getString("paymentType"));
        upiConfig.setPostUrl(bdlParams.getString("postURL"));
        upiConfig.setGmsProviderUpdatedStatus(bdlParams.getInt("gmsProviderUpdatedStatus"));
        upiConfig.setPhonePeUserCacheEnabled(bdlParams.getBoolean("isPhonePeUserCacheEnabled"));
        upiConfig.setTransactionID(UpiUtil.parseQueryString(payuPostData).get("txnid"));
        upiConfig.setMerchantKey(UpiUtil.parseQueryString(payuPostData).get("key"));
        upiConfig.setProgressDialogCustomView(view);
        upiConfig.setDisableIntentSeamlessFailure(bdlParams.getInt("disableIntentSeamlessFailure"));
        upiConfig.setPackageNameForSpecificApp(bdlParams.getString("packageNameForSpecificApp"));
        upiConfig.setProtectedScreen(bdlParams.getBoolean("isProtectedScreen"));
        upiConfig.setProduction(bdlParams.getBoolean("isProduction"));
        upiConfig.setGenericIntent(bdlParams.getBoolean("isGenericIntent"));
        UpiSdkHolder.instance.progressDialogCustomView = view;
        return upi.makeSeamlessPayment(callback, upiConfig, context);
    }

    public void checkForPaymentAvailability(Context context, String paymentHash, String user_credentials, String paymentType, String merchantKey) {
        // A context that is not an Activity throws ClassCastException here.
        Activity activity = (Activity) context;
        PayULogger.log("Class Name: " + upi.getClass().getCanonicalName() + "CheckPayment payment Type " + paymentType);
        UpiUtil.configureServiceUrls();
        // The callback is registered on the shared holder before the check starts, replacing any
        // earlier one.
        UpiSdkHolder.instance.upiCallback = callback;
        // Map the payment type string to the matching payment option
        PaymentOption paymentOption = null;
        // A null paymentType throws NullPointerException in this switch. Only six codes map to an
        // option; any other string leaves paymentOption null, and no check is started.
        switch (paymentType) {
            case "INTENT":
                paymentOption = PaymentOption.UPI_INTENT;
                break;
            case "SAMPAY":
                paymentOption = PaymentOption.SAMSUNGPAY;
                break;
            case "tezomni":
                paymentOption = PaymentOption.TEZ_OMNI;
                break;
            case "TEZ":
                paymentOption = PaymentOption.TEZ;
                break;
            case "upi":
                paymentOption = PaymentOption.UPI_COLLECT;
                break;
            case "PPINTENT":
                paymentOption = PaymentOption.PHONEPE;
                break;
            default:
                break;
        }
        if (paymentOption != null) {
            upi.checkForPaymentAvailability(activity, paymentOption, callback, paymentHash, merchantKey, user_credentials);
        }
    }

    /**
     * Does nothing unless a vpaValidityCheck has already been registered on UpiSdkHolder; service
     * URLs are configured before the hash is handed on.
     */
    public void verifyVpa(String hash) {
        if (UpiSdkHolder.instance.vpaValidityCheck != null) {
            UpiUtil.configureServiceUrls();
            UpiSdkHolder.instance.vpaValidityCheck.verifyVpa(hash);
        }
    }
}
