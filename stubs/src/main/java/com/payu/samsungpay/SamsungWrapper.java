// Stand-in for the Samsung Pay payment module the SDK loads by reflection: checks whether the
// Samsung Pay app is installed; it cannot take a payment, so every payment answers unpaid.
package com.payu.samsungpay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers through the SDK's handler, on the calling thread.
 */
public class SamsungWrapper {

    private static final String SAMSUNG_PAY_PACKAGE = "com.samsung.android.spay";

    /**
     * The callbacks the SDK's handler dispatches by name.
     */
    interface Callback {

        void onSamsungPayInitialisationSuccess();

        void onSamsungPayInitialisationFailure(String appPackage, String message);

        void onSamsungPayFailure(String response);
    }

    private final Callback callback;

    SamsungWrapper(InvocationHandler handler) {
        callback = (Callback) Proxy.newProxyInstance(Callback.class.getClassLoader(),
                new Class<?>[]{Callback.class}, handler);
    }

    /**
     * This stub ignores the hash, merchant key and user credentials and decides only from whether
     * the Samsung Pay package is installed, whereas the real module also sends them to the gateway
     * to check that the option is enabled for the merchant.
     */
    public void checkSamsungPayAvailability(String paymentOptionHash, String merchantKey, String userCredentials,
                                            Context context) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(SAMSUNG_PAY_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            callback.onSamsungPayInitialisationSuccess();
        } else {
            callback.onSamsungPayInitialisationFailure(SAMSUNG_PAY_PACKAGE, "The app is not installed");
        }
    }

    public void makePayment(Activity activity, String postData) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status", "failure");
        response.put("txnid", queryValue(postData, "txnid"));
        response.put("message", "Payment not completed: this Samsung Pay module stand-in takes no payments");
        callback.onSamsungPayFailure(new JSONObject(response).toString());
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
