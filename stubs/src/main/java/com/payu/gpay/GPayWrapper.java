// Stand-in for the Google Pay payment module the SDK loads by reflection: checks whether the Google
// Pay app is installed; it cannot take a payment, so every payment answers unpaid.
package com.payu.gpay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers through the SDK's handler, on the calling thread.
 */
public class GPayWrapper {

    private static final String GPAY_PACKAGE = "com.google.android.apps.nbu.paisa.user";

    /**
     * The callbacks the SDK's handler dispatches by name.
     */
    interface Callback {

        void onPaymentInitialisationSuccess();

        void onPaymentInitialisationFailure(String message);

        void onPaymentFailure(String payuResponse, String merchantResponse);
    }

    private final Callback callback;

    GPayWrapper(InvocationHandler handler) {
        callback = (Callback) Proxy.newProxyInstance(Callback.class.getClassLoader(),
                new Class<?>[]{Callback.class}, handler);
    }

    /**
     * This stub ignores the hash, merchant key and user credentials and decides only from whether
     * the Google Pay package is installed, whereas the real module also sends them to the gateway
     * to check that the option is enabled for the merchant.
     */
    public void checkForPaymentAvailability(Context context, String paymentOptionHash, String merchantKey,
                                            String userCredentials) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(GPAY_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            callback.onPaymentInitialisationSuccess();
        } else {
            callback.onPaymentInitialisationFailure(GPAY_PACKAGE + " is not installed");
        }
    }

    public void makePayment(Activity activity, String postData, View customView) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status", "failure");
        response.put("txnid", queryValue(postData, "txnid"));
        response.put("message", "Payment not completed: this Google Pay module stand-in takes no payments");
        callback.onPaymentFailure(new JSONObject(response).toString(), null);
    }

    private static String queryValue(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return Uri.decode(pair.substring(eq + 1));
                }
            }
        }
        return null;
    }
}
