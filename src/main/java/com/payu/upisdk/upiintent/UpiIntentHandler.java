/*
 * Drives a UPI payment from an Android screen. It checks the merchant setup and payment type,
 * sends non-UPI codes to app-specific wrappers, and for UPI runs a server round trip before
 * handing the returned URI to a payment app. The usual order is initiatePayment, then
 * launchIntentForPackage or its fragment variant, then sendTxnStatus. The "_initiate" response
 * fills merchantName, intentUriData, returnUrl, token and related fields, the launch starts the
 * app with request code 101 and a timeout timer, and the "VERIFY" response reports success or
 * failure. All network replies meet in onPayuNetworkAsyncTaskResponse, which switches on the
 * request code. The singleton UpiSdkHolder.instance carries state across instances: config,
 * merchant callback, return URL, dialog view and a reused SAMSUNGPAY wrapper.
 */
package com.payu.upisdk.upiintent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.core.PayUNetworkAsyncTask;
import com.payu.socketverification.interfaces.FragmentListener;
import com.payu.socketverification.interfaces.PayuNetworkAsyncTaskInterface;
import com.payu.socketverification.socket.SocketPaymentResponse;
import com.payu.socketverification.widgets.PayUProgressDialog;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.R;
import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.upi.ClassNameLogHelper;
import com.payu.upisdk.upiinterface.UpiAppCallback;
import com.payu.upisdk.util.PayULogger;
import com.payu.upisdk.util.PayUAnalyticsProvider;
import com.payu.upisdk.util.PayUUpiUtil;
import com.payu.upisdk.util.UpiConstant;
import com.payu.upisdk.util.UpiUtil;
import com.payu.upisdk.wrapper.GPayPaymentWrapper;
import com.payu.upisdk.wrapper.PaymentOptionWrapper;
import com.payu.upisdk.wrapper.PhonePePaymentWrapper;
import com.payu.upisdk.wrapper.SamsungPayBridge;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each PayUNetworkAsyncTask started here is given this handler plus a request-code string, so
 * every reply comes back through onPayuNetworkAsyncTaskResponse tagged with "_initiate", "VERIFY"
 * or "command_request".
 */
public final class UpiIntentHandler implements PayuNetworkAsyncTaskInterface {

    /**
     * Appended to the missing-config error message in initiatePayment and to the analytics value
     * logged when makePayment starts its activity.
     */
    public final String tag = UpiIntentHandler.class.getSimpleName();
    /**
     * Created lazily by showProgressDialog and set back to null once a network reply dismisses it,
     * so the next request builds a new dialog.
     */
    public PayUProgressDialog progressDialog;
    public String intentUriData, merchantName, merchantVpa, referenceId, amount, returnUrl, token;
    /**
     * Reads single parameters out of paymentData, such as "amount", "key" and "txnId".
     */
    public UpiUtil paymentHelper;
    /**
     * Query-string style post data, for example "key=k&txnid=t&bankcode=INTENT". Almost every
     * analytics call parses its "key" and "txnid" values, and the bankcode decides upiIntentFlow.
     */
    public String paymentData;
    public Activity activity;
    /**
     * Receives the PaymentRequestData built from the "_initiate" reply, or null when that reply is
     * not valid JSON.
     */
    public UpiAppCallback paymentCallback;
    /**
     * Passed to onCommandResponse with each command reply. sendCommand replaces it whenever the
     * post data carries a non-empty "command" value; otherwise the last value stays.
     */
    public String commandName = "payu_command";
    /**
     * When set, a finished VERIFY reply calls onPaymentFinished on it instead of finishing the
     * activity.
     */
    public FragmentListener fragmentListener;
    /**
     * Holds the one pending TimeoutTask. Each launch cancels and purges the previous timer before
     * scheduling a new one, and a VERIFY reply cancels it.
     */
    public Timer timeoutTimer;

    /**
     * Fetched once from the application context in every constructor. logAnalytics skips logging
     * when it is null.
     */
    public final PayUAnalytics analytics;

    /**
     * Selects the body format in sendTxnStatus. When true it sends a token-and-action post; when
     * false it sends txnStatus and failureReason.
     */
    public boolean upiIntentFlow;

    /**
     * Set by checkPaymentAvailability and by the UPI branch of makeSeamlessPayment and
     * makePayment, then passed to UpiUtil.sendDeviceAnalytics.
     */
    public String merchantKey;

    /**
     * The activity must implement UpiAppCallback, because the cast below fails with
     * ClassCastException otherwise. The bankcode in paymentData sets upiIntentFlow for UPI_INTENT,
     * UPI_INTENT_TPV and TEZ_TPV.
     */
    public UpiIntentHandler(Activity activity, String paymentData) {
        this.activity = activity;
        this.paymentData = paymentData;
        paymentHelper = new UpiUtil();
        paymentCallback = (UpiAppCallback) this.activity;
        PaymentOption paymentOption = UpiUtil.getPaymentOptionByBankCode(paymentData);
        upiIntentFlow = paymentOption == PaymentOption.UPI_INTENT || paymentOption == PaymentOption.UPI_INTENT_TPV || paymentOption == PaymentOption.TEZ_TPV;

        analytics = PayUAnalyticsProvider.getAnalytics(activity.getApplicationContext());
    }

    /**
     * Same as the first constructor, but stores a token ahead of time. Here only UPI_INTENT turns
     * on upiIntentFlow; the TPV codes do not.
     */
    public UpiIntentHandler(Activity activity, String paymentData, String token) {
        this.token = token;
        this.activity = activity;
        this.paymentData = paymentData;
        paymentHelper = new UpiUtil();
        paymentCallback = (UpiAppCallback) this.activity;
        upiIntentFlow = UpiUtil.getPaymentOptionByBankCode(paymentData) == PaymentOption.UPI_INTENT;

        analytics = PayUAnalyticsProvider.getAnalytics(activity.getApplicationContext());
    }

    /**
     * The "_initiate" reply goes to the fragment's UpiAppCallback instead of the activity's.
     * Because fragmentListener is set, a VERIFY reply ends with the listener instead of
     * activity.finish().
     */
    public UpiIntentHandler(FragmentActivity activity, String paymentData, Fragment fragment, NoOpFragmentListener noOpFragmentListener) {
        this.activity = activity;
        this.paymentData = paymentData;
        paymentHelper = new UpiUtil();
        paymentCallback = (UpiAppCallback) fragment;
        this.fragmentListener = noOpFragmentListener;
        PaymentOption paymentOption = UpiUtil.getPaymentOptionByBankCode(paymentData);
        upiIntentFlow = paymentOption == PaymentOption.UPI_INTENT || paymentOption == PaymentOption.UPI_INTENT_TPV || paymentOption == PaymentOption.TEZ_TPV;

        analytics = PayUAnalyticsProvider.getAnalytics(activity.getApplicationContext());
    }

    /**
     * Fragment variant that also takes a token. As in the other token constructor, only UPI_INTENT
     * turns on upiIntentFlow.
     */
    public UpiIntentHandler(FragmentActivity activity, String paymentData, String token, Fragment fragment, NoOpFragmentListener noOpFragmentListener) {
        this.token = token;
        this.activity = activity;
        this.paymentData = paymentData;
        paymentHelper = new UpiUtil();
        paymentCallback = (UpiAppCallback) fragment;
        this.fragmentListener = noOpFragmentListener;
        upiIntentFlow = UpiUtil.getPaymentOptionByBankCode(paymentData) == PaymentOption.UPI_INTENT;

        analytics = PayUAnalyticsProvider.getAnalytics(activity.getApplicationContext());
    }

    /**
     * Minimal constructor for entry points such as checkPaymentAvailability and makePayment. The
     * context must be an Activity for the cast to succeed. paymentData, paymentHelper and
     * paymentCallback are left null.
     */
    public UpiIntentHandler(Context context) {
        this.activity = (Activity) context;

        analytics = PayUAnalyticsProvider.getAnalytics(this.activity.getApplicationContext());
    }

    /**
     * Turns the "apps" array of the "_initiate" reply into AppInfo objects. A null or empty array
     * gives null, not an empty list. An element that is not a JSON object is logged and skipped,
     * so the list can be shorter than the array.
     */
    public static ArrayList parseAppList(JSONArray apps) {
        if (apps == null || apps.length() <= 0) return null;

        ArrayList appsList = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {

            try {
                JSONObject jsonObject = apps.getJSONObject(i);
                // optString gives "" for a missing name or package, so an entry without those keys
                // still becomes an AppInfo with empty strings.
                AppInfo app = new AppInfo(jsonObject.optString("name"), jsonObject.optString("package"));

                appsList.add(app);
            } catch (JSONException e) {
                String errorStr = ClassNameLogHelper.appendClassName(UpiIntentHandler.class, new StringBuilder("Class Name: "),
                        "parseAppResponse exception ").append(e.getMessage()).toString();
                PayULogger.log(errorStr);
            }
        }

        return appsList;
    }

    /**
     * Reads one field from the nested "result" object, lowercasing the query. For example,
     * '{"result":{"status":"success"}}' with query "Status" returns "success". A missing "result"
     * object, a missing key or input that is not JSON all return "failure".
     */
    public static String getResultValue(String result, String query) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.has("result")) return "failure";

            JSONObject jsonResponse = jsonObject.getJSONObject("result");
            if (!jsonResponse.has(query.toLowerCase())) return "failure";

            return jsonResponse.getString(query.toLowerCase());


        } catch (JSONException e) {
            String errorStr = ClassNameLogHelper.appendClassName(UpiIntentHandler.class, new StringBuilder("Class Name: "),
                    "getPaymentStatus: ").append(e.getMessage()).toString();
            PayULogger.log(errorStr);
        }
        return "failure";
    }

    // wrapper for the given payment option; Samsung Pay reuses the wrapper kept in the holder
    private static PaymentOptionWrapper getPaymentWrapper(PaymentOption paymentOption) {
        // The default case returns null, so callers must only pass PHONEPE, SAMSUNGPAY or TEZ. A
        // SamsungPayBridge created here is not stored; checkPaymentAvailability saves it into the
        // holder.
        switch (paymentOption) {
            case PHONEPE:
                return new PhonePePaymentWrapper();
            case SAMSUNGPAY:
                PaymentOptionWrapper paymentWrapper = UpiSdkHolder.instance.paymentWrapper;
                if (paymentWrapper == null) {
                    paymentWrapper = new SamsungPayBridge();
                }
                return paymentWrapper;
            case TEZ:
                return new GPayPaymentWrapper();
            default:
                return null;
        }
    }

    /**
     * First network step of the UPI flow. It shows the progress dialog and posts paymentData to
     * the config's post URL. The reply arrives in onPayuNetworkAsyncTaskResponse under
     * "_initiate", which fills the URI fields and calls paymentCallback.onResponse.
     */
    public final void initiatePayment() {
        showProgressDialog();

        String postData = "";
        PayUNetworkAsyncTaskData networkAsyncTaskData = new PayUNetworkAsyncTaskData();
        networkAsyncTaskData.setHttpMethod("POST");
        // For example, "key=k&txnid=t&bankcode=INTENT" becomes
        // "key=k&txnid=t&bankcode=INTENT&txn_s2s_flow=2", and then gets "&upiAppName=<name>"
        // unless the next check finds one already present.
        postData = paymentData.concat("&txn_s2s_flow=2");
        // A case-insensitive substring check, so "upiappname" anywhere in paymentData, even inside
        // a value, skips the append.
        if (!paymentData.toUpperCase().contains("upiAppName".toUpperCase())) {
            postData = postData.concat("&upiAppName=" + PayUUpiUtil.getNameFromPackageName());
        }

        networkAsyncTaskData.setPostData(postData);

        UpiSdkHolder upiSdkHolder = UpiSdkHolder.instance;
        UpiConfig upiConfig = upiSdkHolder.upiConfig;
        // The post URL comes only from the holder's config, which makeSeamlessPayment or
        // makePayment store. Without it no request is sent, and the holder's callback, if any,
        // gets NOT_PROVIDED_COMPLETE_INFO.
        if (upiConfig != null) {
            String postUrl = upiConfig.getPostUrl();
            networkAsyncTaskData.setUrl(postUrl);
            logAnalytics("initiatePayment_url", postUrl,
                    UpiUtil.parseQueryString(paymentData).get("key"),
                    UpiUtil.parseQueryString(paymentData).get("txnid"));
            logAnalytics("initiatePayment_post_data", networkAsyncTaskData.getPostData(),
                    UpiUtil.parseQueryString(paymentData).get("key"),
                    UpiUtil.parseQueryString(paymentData).get("txnid"));
            // The "_initiate" tag routes the reply to the parsing branch of
            // onPayuNetworkAsyncTaskResponse. THREAD_POOL_EXECUTOR lets this task run alongside
            // other AsyncTasks instead of queuing serially.
            new PayUNetworkAsyncTask(this, "_initiate").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkAsyncTaskData);
        } else {
            PayUUPICallback payUUPICallback = upiSdkHolder.upiCallback;
            if (payUUPICallback != null) {
                payUUPICallback.onUpiErrorReceived(UpiConstant.NOT_PROVIDED_COMPLETE_INFO, "UpiConfig must not be null! " + tag);

                logAnalytics("initiatePayment_failed", "initiatePayment_is_not_initiated_&_requestCode_101",
                        UpiUtil.parseQueryString(paymentData).get("key"),
                        UpiUtil.parseQueryString(paymentData).get("txnid"));

            } else {
                logAnalytics("initiatePayment_failed", "error_callback_failed_&_requestCode_101",
                        UpiUtil.parseQueryString(paymentData).get("key"),
                        UpiUtil.parseQueryString(paymentData).get("txnid"));

            }
        }
    }


    //generic intent call
    public final void launchIntentForPackage(String packageName) {
        // Opens a UPI payment in one named app with ACTION_VIEW. It works best after the
        // "_initiate" reply has filled intentUriData, or the merchant fields used by the fallback
        // URI.
        Intent genericIntent = new Intent();
        genericIntent.setPackage(packageName);

        PayULogger.log("Class Name: " + UpiIntentHandler.class.getCanonicalName() + "Package name Generic Intent " + packageName);
        genericIntent.setAction(Intent.ACTION_VIEW);
        String amount = this.amount;

        // The amount from the "_initiate" reply wins. When it is empty, the "amount" parameter of
        // paymentData is used.
        if (TextUtils.isEmpty(amount)) {
            amount = paymentHelper.getQueryParamValue(paymentData, "amount");
        }

        Uri uri;

        if (intentUriData != null && intentUriData.length() > 0) {
            if (intentUriData.startsWith("upi://")) {
                uri = Uri.parse(intentUriData);

            } else {
                uri = Uri.parse("upi://pay?" + intentUriData);
            }

            genericIntent.setData(uri);
        } else {
            String txnId = paymentHelper.getQueryParamValue(paymentData, "txnId");
            String tr = referenceId;
            String pa = merchantVpa;
            String pn = merchantName;
            String am = amount;

            uri = Uri.parse("upi://pay?pa=" + pa + "&pn=" + pn + "&am=" + am + "&tr=" + tr + "&tid=" + txnId + "&cu=INR");
            genericIntent.setData(uri);
        }

        // A finishing or destroyed activity cannot start another activity, so nothing is launched
        // and only the event is logged.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

            logAnalytics("intent_uri_to_psp_app", uri.toString(),
                    UpiUtil.parseQueryString(paymentData).get("key"),
                    UpiUtil.parseQueryString(paymentData).get("txnid"));

            // resolveActivity returns null when the named package is missing or has no handler for
            // the URI. In that case no activity, timer or intent timer is started.
            if (genericIntent.resolveActivity(activity.getPackageManager()) != null) {

                logAnalytics("makepayment", "_activity_started_&_requestCode_101",
                        UpiUtil.parseQueryString(paymentData).get("key"),
                        UpiUtil.parseQueryString(paymentData).get("txnid"));

                PaymentResponseUpiSdkFragment.startUpiIntentTimer();
                // The payment app's result comes back to this activity's onActivityResult with
                // request code 101.
                activity.startActivityForResult(genericIntent, 101);
                // Cancelling and purging first keeps at most one TimeoutTask pending when the app
                // is launched more than once.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                }
                timeoutTimer = new Timer();
                // Timer delays are in milliseconds, so 1200 * 1000 = 1,200,000 ms, or 20 minutes,
                // before TimeoutTask runs unless a VERIFY reply cancels it.
                timeoutTimer.schedule(new TimeoutTask(this), 1200 * 1000);
            } else {
                logAnalytics("makepayment", "activity_resolve_failed",
                        UpiUtil.parseQueryString(paymentData).get("key"),
                        UpiUtil.parseQueryString(paymentData).get("txnid"));
            }

        } else {
            logAnalytics("makepayment", "activity_finished",
                    UpiUtil.parseQueryString(paymentData).get("key"),
                    UpiUtil.parseQueryString(paymentData).get("txnid"));

        }

    }

    //generic intent call
    public final void launchIntentForPackageFromFragment(String packageName, Fragment fragment) {

        // A fragment that is not added, is detached or has no activity cannot start an activity
        // for a result, so the call only logs and returns.
        if ((fragment == null) || (!fragment.isAdded()) || (fragment.isDetached()) || (fragment.getActivity() == null)) {
            logAnalytics("makepayment", "invalid_fragment_state ",
                    UpiUtil.parseQueryString(paymentData).get("key"),
                    UpiUtil.parseQueryString(paymentData).get("txnid"));

            return;
        }

        Intent genericIntent = new Intent();
        genericIntent.setPackage(packageName);

        PayULogger.log("Class Name: " + UpiIntentHandler.class.getCanonicalName()
                + "Package name Generic Intent " + packageName);

        genericIntent.setAction(Intent.ACTION_VIEW);
        String amount = this.amount;

        if (TextUtils.isEmpty(amount)) {
            amount = paymentHelper.getQueryParamValue(paymentData, "amount");
        }

        Uri uri;

        if (intentUriData != null && intentUriData.length() > 0) {
            if (intentUriData.startsWith("upi://")) {
                uri = Uri.parse(intentUriData);

            } else {
                uri = Uri.parse("upi://pay?" + intentUriData);
            }

            genericIntent.setData(uri);
        } else {
            String txnId = paymentHelper.getQueryParamValue(paymentData, "txnId");
            String tr = referenceId;
            String pa = merchantVpa;
            String pn = merchantName;
            String am = amount;

            uri = Uri.parse("upi://pay?pa=" + pa + "&pn=" + pn + "&am=" + am + "&tr=" + tr + "&tid=" + txnId + "&cu=INR");
            genericIntent.setData(uri);
        }


        logAnalytics("intent_uri_to_psp_app", uri.toString(),
                UpiUtil.parseQueryString(paymentData).get("key"),
                UpiUtil.parseQueryString(paymentData).get("txnid"));

        // The guard above ensures the fragment has an activity, so requireActivity does not throw
        // here.
        if (genericIntent.resolveActivity(fragment.requireActivity().getPackageManager()) != null) {

            logAnalytics("makepayment", "_activity_started_&_requestCode_101",
                    UpiUtil.parseQueryString(paymentData).get("key"),
                    UpiUtil.parseQueryString(paymentData).get("txnid"));

            PaymentResponseUpiSdkFragment.startUpiIntentTimer();
            // Started from the fragment, so request code 101 returns to the fragment's
            // onActivityResult instead of the activity's.
            fragment.startActivityForResult(genericIntent, 101);
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimeoutTask(this), 1200 * 1000);
        } else {
            logAnalytics("makepayment", "activity_not_found",
                    UpiUtil.parseQueryString(paymentData).get("key"),
                    UpiUtil.parseQueryString(paymentData).get("txnid"));

        }

    }

    //launch the upi uri in any app that can view it
    public final void launchBrowserChooser(Fragment fragment) {
        Uri uri;

        if (intentUriData.startsWith("upi://")) {
            uri = Uri.parse(intentUriData);

        } else {
            uri = Uri.parse("upi://pay?" + intentUriData);
        }

        Intent genericIntent = new Intent(Intent.ACTION_VIEW);
        genericIntent.setData(uri);
        genericIntent.addCategory(Intent.CATEGORY_BROWSABLE);

        // The chooser's result still returns to the fragment with request code 101, and "Pay with"
        // is its title.
        Intent chooser = Intent.createChooser(genericIntent, "Pay with");

        if (chooser.resolveActivity(fragment.requireActivity().getPackageManager()) != null) {
            fragment.startActivityForResult(chooser, 101);
        }
    }

    /**
     * Tells the merchant through payUUPICallback whether an option can be used, before makePayment
     * or makeSeamlessPayment run. PHONEPE, TEZ and SAMSUNGPAY ask their wrapper, three generic UPI
     * options report true at once, and anything else reports an error.
     */
    public final void checkPaymentAvailability(final Activity activity, final PaymentOption paymentOption, final PayUUPICallback payUUPICallback, final String postData, final String merchantKey, final String userToken) {

        this.activity = activity;
        this.merchantKey = merchantKey;

        UpiUtil.configureServiceUrls();

        // With no merchant key no wrapper is asked. The merchant-key error is reported instead,
        // and isPaymentOptionAvailable is not called.
        if (merchantKey != null) {
            try {
                UpiSdkHolder upiSdkHolder = UpiSdkHolder.instance;
                // Stored before the switch, so a wrapper that answers later can reach the merchant
                // through the holder.
                upiSdkHolder.upiCallback = payUUPICallback;

                // The key and txnid come from the paymentData given to the constructor, not from
                // the postData argument.
                logAnalytics("payment_option", "checkForPaymentAvailability_" + paymentOption,
                        UpiUtil.parseQueryString(paymentData).get("key"),
                        UpiUtil.parseQueryString(paymentData).get("txnid"));

                PaymentOptionWrapper paymentWrapper = null;

                switch (paymentOption) {

                    case PHONEPE:

                        // When the module for the option is not available, reportModuleNotImported
                        // sends an error and isPaymentOptionAvailable(false, option).
                        if (UpiUtil.isPaymentOptionAvailable(paymentOption)) {
                            paymentWrapper = getPaymentWrapper(paymentOption);
                            paymentWrapper.checkPaymentAvailability(activity, postData, merchantKey, userToken);
                        } else {

                            reportModuleNotImported(paymentOption, payUUPICallback, R.string.payu_phonepe_module_is_not_imported);
                        }
                        break;
                    case TEZ:

                        if (UpiUtil.isPaymentOptionAvailable(paymentOption)) {
                            paymentWrapper = getPaymentWrapper(paymentOption);
                            paymentWrapper.checkPaymentAvailability(activity, postData, merchantKey, userToken);
                        } else {

                            reportModuleNotImported(paymentOption, payUUPICallback, R.string.payu_gpay_module_is_not_imported);
                        }
                        break;

                    case SAMSUNGPAY:

                        if (UpiUtil.isPaymentOptionAvailable(paymentOption)) {
                            paymentWrapper = getPaymentWrapper(paymentOption);
                            // Kept in the holder so getPaymentWrapper returns this same bridge
                            // when startNonUpiFlow later handles "sampay".
                            upiSdkHolder.paymentWrapper = (SamsungPayBridge) paymentWrapper;

                            paymentWrapper.checkPaymentAvailability(activity, postData, merchantKey, userToken);
                        } else {

                            reportModuleNotImported(paymentOption, payUUPICallback, R.string.payu_samsung_module_is_not_imported);
                        }
                        break;

                    // These options need no app module and no check, so availability is reported
                    // as true right away.
                    case UPI_INTENT:
                    case TEZ_OMNI:
                    case UPI_COLLECT_GENERIC:

                        payUUPICallback.isPaymentOptionAvailable(true, paymentOption);
                        break;

                    // Any other option is treated as missing manifest information.
                    default:

                        logAnalytics("not_provided_complete_info_key_payment_option", activity.getString(R.string.please_provide_payment_type_in_manifest),
                                UpiUtil.parseQueryString(paymentData).get("key"),
                                UpiUtil.parseQueryString(paymentData).get("txnid"));

                        payUUPICallback.onUpiErrorReceived(UpiConstant.NOT_PROVIDED_COMPLETE_INFO, activity.getString(R.string.please_provide_payment_type_in_manifest));
                        break;
                }
            } catch (Exception e) {

                // Any exception thrown inside the try, including one from a wrapper's availability
                // check, ends with the same payment-type error as the default case.
                logAnalytics("not_provided_complete_info_key_excpeption", activity.getString(R.string.please_provide_payment_type_in_manifest),
                        UpiUtil.parseQueryString(paymentData).get("key"),
                        UpiUtil.parseQueryString(paymentData).get("txnid"));

                payUUPICallback.onUpiErrorReceived(UpiConstant.NOT_PROVIDED_COMPLETE_INFO, activity.getString(R.string.please_provide_payment_type_in_manifest));
            }

        } else {
            logAnalytics("not_provided_complete_info_key_merchant_key", activity.getString(R.string.please_provide_merchant_key_in_manifest),
                    UpiUtil.parseQueryString(paymentData).get("key"),
                    UpiUtil.parseQueryString(paymentData).get("txnid"));

            payUUPICallback.onUpiErrorReceived(UpiConstant.NOT_PROVIDED_COMPLETE_INFO, activity.getString(R.string.please_provide_merchant_key_in_manifest));
        }
    }

    /**
     * Runs the same checks as makePayment but returns a PaymentResponseUpiSdkFragment for the UPI
     * codes instead of starting an activity. It returns null on every error path and after the
     * non-UPI flow. A null callback or null config throws IllegalStateException instead.
     */
    public final PaymentResponseUpiSdkFragment makeSeamlessPayment(final PayUUPICallback payUUPICallback, final UpiConfig upiConfig, final Context context) {
        if (payUUPICallback != null) {

            if (upiConfig != null) {

                if (upiConfig.getMerchantKey() != null) {

                    // The platform marker is added before the bankcode is parsed, and the
                    // rewritten post data is what the fragment later receives.
                    upiConfig.setPayuPostData(UpiUtil.appendSdkPlatform(upiConfig.getPayuPostData()));

                    UpiSdkHolder sdkHolder = UpiSdkHolder.instance;
                    sdkHolder.upiConfig = upiConfig;
                    sdkHolder.upiCallback = payUUPICallback;

                    /* payment type is taken from the bankcode of payuPostData */
                    upiConfig.setPaymentType(UpiUtil.parseQueryString(upiConfig.getPayuPostData()).get("bankcode"));

                    // A missing or empty bankcode stops the payment with
                    // NOT_PROVIDED_COMPLETE_INFO.
                    if (upiConfig.getPaymentType() == null || upiConfig.getPaymentType().isEmpty()) {
                        logAnalytics("NOT_PROVIDED_COMPLETE_INFO", context.getString(R.string.please_provide_merchant_key_in_manifest),
                                upiConfig.getMerchantKey(), upiConfig.getTransactionID());
                        payUUPICallback.onUpiErrorReceived(UpiConstant.NOT_PROVIDED_COMPLETE_INFO, context.getString(R.string.please_provide_payment_type_in_manifest));
                        return null;
                    }

                    // The six codes INTENT, INTTPV, upi, UPITPV, TEZTPV and tezomni, matched
                    // case-insensitively, take the UPI branch. Every other bankcode goes to
                    // startNonUpiFlow.
                    if (!upiConfig.getPaymentType().equalsIgnoreCase("INTENT")
                            && !upiConfig.getPaymentType().equalsIgnoreCase("INTTPV")
                            && !upiConfig.getPaymentType().equalsIgnoreCase("upi")
                            && !upiConfig.getPaymentType().equalsIgnoreCase("UPITPV")
                            && !upiConfig.getPaymentType().equalsIgnoreCase("TEZTPV")
                            && !upiConfig.getPaymentType().equalsIgnoreCase("tezomni")) {
                        // if the client calls this function without calling the checkPaymentAvailability function.
                        if (!(upiConfig.getPaymentType().equalsIgnoreCase("TEZ"))) {
                            // Every non-UPI code except TEZ must already be in the holder's
                            // paymentNames. If it is not, the merchant sees a toast and gets
                            // CHECK_PAYMENT_NOT_CALLED.
                            if (!sdkHolder.paymentNames.contains(upiConfig.getPaymentType())) {
                                Toast.makeText(context, "Forget to call checkForPaymentAvailability for "
                                        + upiConfig.getPaymentType(), Toast.LENGTH_SHORT).show();

                                logAnalytics("forget_to_call_checkForPaymentAvailability", "paymentType_" + upiConfig.getPaymentType(),
                                        upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                                payUUPICallback.onUpiErrorReceived(UpiConstant.CHECK_PAYMENT_NOT_CALLED, "Forget to call checkForPaymentAvailability for " + upiConfig.getPaymentType());

                                return null;
                            }
                        }

                        // This method takes no activity, so startNonUpiFlow uses the activity
                        // given to this handler's constructor.
                        startNonUpiFlow(upiConfig);
                    } else {
                        //payment type is upi.

                        if (upiConfig.getPaymentType().equalsIgnoreCase("INTENT")
                                || upiConfig.getPaymentType().equalsIgnoreCase("INTTPV")) {

                            // The installed-app checks run only for INTENT and INTTPV when a
                            // specific package is configured. An app that is not installed gives
                            // INVOKING_APP_NOT_INSTALLED_CODE; an installed app without UPI
                            // support gives INVOKING_APP_NOT_ONBOARDED_CODE.
                            if (!TextUtils.isEmpty(upiConfig.getPackageNameForSpecificApp())) {
                                if (!UpiUtil.isAppInstalled(context,
                                        upiConfig.getPackageNameForSpecificApp())) {

                                    logAnalytics("invoking_app_not_installed", upiConfig.getPackageNameForSpecificApp(),
                                            upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                                    payUUPICallback.onUpiErrorReceived(UpiConstant.INVOKING_APP_NOT_INSTALLED_CODE, "Invoking App not Installed: " + upiConfig.getPackageNameForSpecificApp());
                                    return null;
                                } else if (!UpiUtil.isUpiAppAvailable(context,
                                        upiConfig.getPackageNameForSpecificApp())) {

                                    logAnalytics("upi_not_enabled_on_application", upiConfig.getPackageNameForSpecificApp(),
                                            upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                                    payUUPICallback.onUpiErrorReceived(UpiConstant.INVOKING_APP_NOT_ONBOARDED_CODE, "UPI is not enabled on application: " + upiConfig.getPackageNameForSpecificApp());
                                    return null;
                                }
                            }
                        }

                        logAnalytics("upi_sdk_payment_mode", "makeSeamlessPayment_called",
                                upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                        // Stored again, with the custom dialog view that showProgressDialog reads
                        // from the holder.
                        sdkHolder.upiCallback = payUUPICallback;
                        sdkHolder.progressDialogCustomView = upiConfig.getProgressDialogCustomView();

                        merchantKey = upiConfig.getMerchantKey();

                        // The constructor's activity must still be alive, because
                        // sendDeviceAnalytics below needs it.
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {

                            logAnalytics("activity", "activity_finished",
                                    UpiUtil.parseQueryString(paymentData).get("key"),
                                    UpiUtil.parseQueryString(paymentData).get("txnid"));

                            return null;
                        }

                        UpiUtil.configureServiceUrls();
                        UpiUtil.sendDeviceAnalytics(activity, merchantKey, upiConfig.getPayuPostData());

                        try {

                            logAnalytics("activity", "_activity_started",
                                    upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                            // The txnid is taken from the post data before the config is bundled,
                            // so the fragment receives that value. The analytics event above was
                            // logged with the earlier transaction ID.
                            upiConfig.setTransactionID(UpiUtil.parseQueryString(upiConfig.getPayuPostData()).get("txnid"));

                            Bundle bundle = new Bundle();
                            bundle.putParcelable("upiConfig", upiConfig);

                            // The caller must attach the returned fragment itself; this method
                            // does not add it.
                            return PaymentResponseUpiSdkFragment.newInstance(bundle);

                        } catch (Exception e) {
                            // A failure while building the fragment is only logged, and the method
                            // falls through to the final null.
                            String errorStr = ClassNameLogHelper.appendClassName(UpiIntentHandler.class, new StringBuilder("Class Name: "),
                                    "startActivity: ").append(e.getMessage()).toString();
                            PayULogger.log(errorStr);
                        }

                    }
                } else {
                    logAnalytics("NOT_PROVIDED_COMPLETE_INFO", context.getString(R.string.please_provide_merchant_key_in_manifest),
                            upiConfig.getMerchantKey(), upiConfig.getTransactionID());
                    payUUPICallback.onUpiErrorReceived(UpiConstant.NOT_PROVIDED_COMPLETE_INFO, context.getString(R.string.please_provide_merchant_key_in_manifest));
                }
            } else {
                throw new IllegalStateException("Merchant info is null");
            }
        } else {
            throw new IllegalStateException("PayUUPICallback must not be null");
        }

        // Reached after the non-UPI flow, after a missing merchant key and after a caught
        // exception, all of which yield null.
        return null;
    }

    /**
     * Activity-based entry point. Its checks match makeSeamlessPayment, but for UPI codes it
     * starts PaymentResponseUpiSdkActivity with the config as the "upiConfig" extra. A null
     * callback or config throws IllegalStateException; every other error goes to the callback.
     */
    public final void makePayment(final PayUUPICallback payUUPICallback, final Activity activity, final UpiConfig upiConfig) {
        if (payUUPICallback != null) {

            if (upiConfig != null) {

                if (upiConfig.getMerchantKey() != null) {

                    upiConfig.setPayuPostData(UpiUtil.appendSdkPlatform(upiConfig.getPayuPostData()));

                    UpiSdkHolder sdkHolder = UpiSdkHolder.instance;
                    sdkHolder.upiConfig = upiConfig;
                    sdkHolder.upiCallback = payUUPICallback;

                    /* payment type is taken from the bankcode of payuPostData */
                    upiConfig.setPaymentType(UpiUtil.parseQueryString(upiConfig.getPayuPostData()).get("bankcode"));

                    if (upiConfig.getPaymentType() == null || upiConfig.getPaymentType().isEmpty()) {
                        logAnalytics("NOT_PROVIDED_COMPLETE_INFO", activity.getString(R.string.please_provide_merchant_key_in_manifest),
                                upiConfig.getMerchantKey(), upiConfig.getTransactionID());
                        payUUPICallback.onUpiErrorReceived(UpiConstant.NOT_PROVIDED_COMPLETE_INFO, activity.getString(R.string.please_provide_payment_type_in_manifest));
                        return;
                    }

                    if (!upiConfig.getPaymentType().equalsIgnoreCase("INTENT")
                            && !upiConfig.getPaymentType().equalsIgnoreCase("INTTPV")
                            && !upiConfig.getPaymentType().equalsIgnoreCase("upi")
                            && !upiConfig.getPaymentType().equalsIgnoreCase("UPITPV")
                            && !upiConfig.getPaymentType().equalsIgnoreCase("TEZTPV")
                            && !upiConfig.getPaymentType().equalsIgnoreCase("tezomni")) {
                        // if the client calls this function without calling the checkPaymentAvailability function.
                        if (!(upiConfig.getPaymentType().equalsIgnoreCase("TEZ"))) {
                            if (!sdkHolder.paymentNames.contains(upiConfig.getPaymentType())) {
                                Toast.makeText(activity.getApplicationContext(), "Forget to call checkForPaymentAvailability for "
                                        + upiConfig.getPaymentType(), Toast.LENGTH_SHORT).show();

                                logAnalytics("forget_to_call_checkForPaymentAvailability", "paymentType_" + upiConfig.getPaymentType(),
                                        upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                                payUUPICallback.onUpiErrorReceived(UpiConstant.CHECK_PAYMENT_NOT_CALLED, "Forget to call checkForPaymentAvailability for " + upiConfig.getPaymentType());

                                return;
                            }
                        }

                        // The passed activity replaces the constructor's before startNonUpiFlow,
                        // which uses the field for wrappers and error strings.
                        this.activity = activity;
                        startNonUpiFlow(upiConfig);
                    } else {
                        //payment type is upi.

                        if (upiConfig.getPaymentType().equalsIgnoreCase("INTENT")
                                || upiConfig.getPaymentType().equalsIgnoreCase("INTTPV")) {

                            if (!TextUtils.isEmpty(upiConfig.getPackageNameForSpecificApp())) {
                                if (!UpiUtil.isAppInstalled(activity,
                                        upiConfig.getPackageNameForSpecificApp())) {

                                    logAnalytics("invoking_app_not_installed", upiConfig.getPackageNameForSpecificApp(),
                                            upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                                    payUUPICallback.onUpiErrorReceived(UpiConstant.INVOKING_APP_NOT_INSTALLED_CODE, "Invoking App not Installed: " + upiConfig.getPackageNameForSpecificApp());
                                    return;
                                } else if (!UpiUtil.isUpiAppAvailable(activity,
                                        upiConfig.getPackageNameForSpecificApp())) {

                                    logAnalytics("upi_not_enabled_on_application", upiConfig.getPackageNameForSpecificApp(),
                                            upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                                    payUUPICallback.onUpiErrorReceived(UpiConstant.INVOKING_APP_NOT_ONBOARDED_CODE, "UPI is not enabled on application: " + upiConfig.getPackageNameForSpecificApp());
                                    return;
                                }
                            }
                        }

                        logAnalytics("upi_sdk_payment_mode", "makePayment_called",
                                upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                        sdkHolder.upiCallback = payUUPICallback;
                        sdkHolder.progressDialogCustomView = upiConfig.getProgressDialogCustomView();

                        // Stored before the liveness check so that the later start, analytics and
                        // progress dialogs all use this activity.
                        this.activity = activity;
                        merchantKey = upiConfig.getMerchantKey();

                        if (this.activity == null || this.activity.isFinishing() || this.activity.isDestroyed()) {

                            logAnalytics("activity_0", "activity_finished",
                                    UpiUtil.parseQueryString(paymentData).get("key"),
                                    UpiUtil.parseQueryString(paymentData).get("txnid"));

                            return;
                        }

                        UpiUtil.configureServiceUrls();
                        UpiUtil.sendDeviceAnalytics(this.activity, merchantKey, upiConfig.getPayuPostData());

                        try {

                            logAnalytics("activity", tag + "_activity_started",
                                    upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                            // As in makeSeamlessPayment, the txnid is set before the config is
                            // placed in the intent, so the activity sees the parsed value.
                            Intent intent = new Intent(activity, PaymentResponseUpiSdkActivity.class);
                            upiConfig.setTransactionID(UpiUtil.parseQueryString(upiConfig.getPayuPostData()).get("txnid"));
                            intent.putExtra("upiConfig", upiConfig);
                            this.activity.startActivity(intent);

                        } catch (Exception e) {
                            String errorStr = ClassNameLogHelper.appendClassName(UpiIntentHandler.class, new StringBuilder("Class Name: "),
                                    "startActivity: ").append(e.getMessage()).toString();
                            PayULogger.log(errorStr);
                        }

                    }
                } else {
                    logAnalytics("NOT_PROVIDED_COMPLETE_INFO", activity.getString(R.string.please_provide_merchant_key_in_manifest),
                            upiConfig.getMerchantKey(), upiConfig.getTransactionID());
                    payUUPICallback.onUpiErrorReceived(UpiConstant.NOT_PROVIDED_COMPLETE_INFO, activity.getString(R.string.please_provide_merchant_key_in_manifest));
                }
            } else {
                throw new IllegalStateException("Merchant info is null");
            }
        } else {
            throw new IllegalStateException("PayUUPICallback must not be null");
        }
    }

    /**
     * Starts the app-specific flow for a non-UPI bankcode, compared in lower case. "ppintent",
     * "tez" and "sampay" are handled; any other code, even one that passed the paymentNames check,
     * does nothing.
     */
    public final void startNonUpiFlow(UpiConfig upiConfig) {

        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            logAnalytics("non_upi_flows", "launched",
                    upiConfig.getMerchantKey(), upiConfig.getTransactionID());

        }

        UpiUtil.configureServiceUrls();

        switch (upiConfig.getPaymentType().toLowerCase()) {
            case "ppintent": {
                PaymentOption paymentOption = PaymentOption.PHONEPE;
                String logStr = ClassNameLogHelper.appendClassName(UpiIntentHandler.class, new StringBuilder("Class Name: "),
                        "Payment Started for PhonePe >>> ").append(paymentOption.getPackageName()).toString();
                PayULogger.log(logStr);

                PhonePePaymentWrapper phonePePaymentWrapper = new PhonePePaymentWrapper();
                try {
                    if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                        logAnalytics("makepayment", "handle_non_upi_phone_pe",
                                upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                    }
                    // This branch has no module check. Any exception from the wrapper, such as a
                    // missing module, is reported as CHECK_PAYMENT_NOT_CALLED through the holder's
                    // callback.
                    phonePePaymentWrapper.startPayment(activity, upiConfig);
                } catch (Exception e) {
                    if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {

                        logAnalytics("makepayment_exception", "forget_to_call_checkForPaymentAvailability_paymentName-" + paymentOption.getPaymentName(),
                                upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                    }
                    UpiSdkHolder.instance.upiCallback.onUpiErrorReceived(UpiConstant.CHECK_PAYMENT_NOT_CALLED, "Forget to call checkForPaymentAvailability " + paymentOption.getPaymentName());
                }
                break;
            }
            case "tez": {
                PaymentOption paymentOption = PaymentOption.TEZ;
                String logStr = ClassNameLogHelper.appendClassName(UpiIntentHandler.class, new StringBuilder("Class Name: "),
                        "Payment Started for TEZ >>> ").append(paymentOption.getPackageName()).toString();
                PayULogger.log(logStr);

                // TEZ checks the module first. Without it the holder's callback gets
                // DEVICE_NOT_SUPPORTED_OR_MODULE_NOT_IMPORTED, and the wrapper is not created.
                if (UpiUtil.isPaymentOptionAvailable(paymentOption)) {
                    GPayPaymentWrapper gPayPaymentWrapper = new GPayPaymentWrapper();
                    try {
                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                            logAnalytics("makepayment", "handle_non_upi_tez",
                                    upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                        }
                        gPayPaymentWrapper.startPayment(activity, upiConfig);
                    } catch (Exception e) {
                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                            logAnalytics("makepayment_exception_0", "forget_to_call_checkForPaymentAvailability_paymentName-" + paymentOption.getPaymentName(),
                                    upiConfig.getMerchantKey(), upiConfig.getTransactionID());

                        }
                        UpiSdkHolder.instance.upiCallback.onUpiErrorReceived(UpiConstant.CHECK_PAYMENT_NOT_CALLED, "Forget to call checkForPaymentAvailability " + paymentOption.getPaymentName());
                    }
                } else {
                    PayUUPICallback payUUPICallback = UpiSdkHolder.instance.upiCallback;
                    if (payUUPICallback != null) {
                        payUUPICallback.onUpiErrorReceived(UpiConstant.DEVICE_NOT_SUPPORTED_OR_MODULE_NOT_IMPORTED, activity.getString(R.string.payu_gpay_module_is_not_imported));
                    }
                }
                break;
            }
            case "sampay": {
                PaymentOption paymentOption = PaymentOption.SAMSUNGPAY;
                String logStr = ClassNameLogHelper.appendClassName(UpiIntentHandler.class, new StringBuilder("Class Name: "),
                        " | Payment Started for SamPay >>> ").append(paymentOption.getPackageName()).toString();
                PayULogger.log(logStr);

                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    // This reuses the SamsungPayBridge stored during checkPaymentAvailability when
                    // there is one, and gives it the post data only while the activity is alive.
                    PaymentOptionWrapper samsungPayBridge = getPaymentWrapper(paymentOption);
                    samsungPayBridge.notifyActivity(activity, upiConfig.getPayuPostData());
                }
                break;
            }
        }
    }

    /**
     * Posts the app outcome to the return URL; the reply comes back under "VERIFY". With
     * upiIntentFlow it sends the token and an action; otherwise it sends txnStatus and
     * failureReason. postData is sent as the failure reason and must not be null.
     */
    public final void sendTxnStatus(final String txnStatus, final String postData) {
        String postUrl = returnUrl;

        // The return URL from this instance's "_initiate" reply comes first. When it is null, the
        // copy saved in the holder is used, which lets a different handler instance finish the
        // payment.
        if (postUrl == null) {
            postUrl = UpiSdkHolder.instance.returnUrl;
        }

        // When neither URL is set, nothing is sent, no dialog is shown and no callback fires.
        if (postUrl != null) {
            showProgressDialog();
            String uriData = "";
            if (!upiIntentFlow) {
                uriData = "txnStatus=" + txnStatus + "&failureReason=" + postData;
            } else {
                // Only "cancel" and "failure" change the action, case-insensitively; any other
                // status, including success, sends "finish". For example, txnStatus "CANCEL",
                // token "abc" and postData "back" give
                // "token=abc&action=cancelTxn&failureReason=back".
                String action = "finish";
                if (txnStatus.equalsIgnoreCase("cancel")) {
                    action = "cancelTxn";
                } else if (txnStatus.equalsIgnoreCase("failure")) {
                    action = "failTxn";
                }
                uriData = "token=" + token + "&action=" + action + "&failureReason=" + postData;
            }

            // Any status other than SUCCESS, compared case-insensitively, also logs the trimmed
            // reason as an error event.
            if (!txnStatus.equalsIgnoreCase("SUCCESS")) {

                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    logAnalytics("txn_error_reason", postData.trim(),
                            UpiUtil.parseQueryString(paymentData).get("key"),
                            UpiUtil.parseQueryString(paymentData).get("txnid"));

                }
            }

            PayUNetworkAsyncTaskData data = new PayUNetworkAsyncTaskData();
            data.setHttpMethod("POST");
            data.setPostData(uriData);
            data.setUrl(postUrl);

            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                logAnalytics("txnStatus", postData.trim(),
                        UpiUtil.parseQueryString(paymentData).get("key"),
                        UpiUtil.parseQueryString(paymentData).get("txnid"));

            }

            new PayUNetworkAsyncTask(this, "VERIFY").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
    }


    /**
     * Handles the replies to all three requests. It first dismisses the progress dialog, then
     * switches on the tag given when the task was created. A null result or tag skips all
     * callbacks and leaves the timeout timer running.
     */
    @Override
    public final void onPayuNetworkAsyncTaskResponse(String result, String requestCode) {

        // The dialog is dismissed only while the activity is alive. Errors from a window that is
        // already gone are caught and logged instead of crashing.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (final IllegalArgumentException e) {
                    if (e.getMessage() != null) {
                        PayULogger.log("Caught Exception " + e.getMessage());
                    }
                } catch (final WindowManager.BadTokenException e) {
                    if (e.getMessage() != null) {
                        PayULogger.log("Caught Exception " + e.getMessage());
                    }
                }
            }
        }

        if (result != null && requestCode != null) {

            switch (requestCode) {

                case "VERIFY":

                    //the verify response is base64 encoded
                    String resultDecoded = null;
                    try {
                        // The VERIFY body arrives Base64-encoded. If it cannot be decoded,
                        // resultDecoded stays null and the failure branch below runs.
                        resultDecoded = new String(Base64.decode(result, Base64.DEFAULT));
                    } catch (IllegalArgumentException ignored) {
                    }

                    PayULogger.log("Class Name: " + UpiIntentHandler.class.getCanonicalName() + "Verify Result " + resultDecoded);
                    PayULogger.log("Class Name: " + UpiIntentHandler.class.getCanonicalName() + "Verify Response " + result);

                    if (!TextUtils.isEmpty(resultDecoded)) {

                        // getResultValue returns "failure" for a missing status field, so such a
                        // reply also counts as a failure.
                        String paymentResults = getResultValue(resultDecoded, "Status");
                        getResultValue(resultDecoded, "unmappedstatus");

                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                            logAnalytics("trnx_status_verify_payment_response", resultDecoded,
                                    paymentHelper.getQueryParamValue(paymentData, "key"),
                                    paymentHelper.getQueryParamValue(paymentData, "txnId"));

                        }

                        // Only a status of "success", in any case, calls onPaymentSuccess with the
                        // decoded JSON; every other status calls onPaymentFailure.
                        if (paymentResults.equalsIgnoreCase("success")) {
                            PayUUPICallback payUUPICallback = UpiSdkHolder.instance.upiCallback;
                            if (payUUPICallback != null) {
                                payUUPICallback.onPaymentSuccess(resultDecoded, null);
                            }
                        } else {
                            PayUUPICallback payUUPICallback = UpiSdkHolder.instance.upiCallback;
                            if (payUUPICallback != null) {
                                payUUPICallback.onPaymentFailure(resultDecoded, null);
                            }
                        }

                    } else {
                        // An empty result or one that cannot be decoded still reports
                        // onPaymentFailure, with null data.
                        PayULogger.log("Class Name: " + UpiIntentHandler.class.getCanonicalName() + "Status Failure PaymentHandler upisdk ");

                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                            logAnalytics("trnx_status_failure_transaction", "result_is_empty",
                                    paymentHelper.getQueryParamValue(paymentData, "key"),
                                    paymentHelper.getQueryParamValue(paymentData, "txnId"));
                        }
                        PayUUPICallback payUUPICallback = UpiSdkHolder.instance.upiCallback;
                        if (payUUPICallback != null) {
                            payUUPICallback.onPaymentFailure(null, null);
                        }
                    }

                    // Cancelling here stops TimeoutTask from firing after a final status has
                    // already been reported.
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                    }

                    // The fragment listener takes priority. Without one, the activity is finished,
                    // but only while it is still alive.
                    if (fragmentListener != null) {
                        fragmentListener.onPaymentFinished();
                    } else {
                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }

                    break;

                case "_initiate":

                    // Parses the reply to initiatePayment. optString gives "" for missing keys,
                    // and optInt gives 0 when "status" is absent.
                    PayULogger.log("Class Name: " + UpiIntentHandler.class.getCanonicalName() + "cbAsynTaskResponse: " + result);

                    try {
                        JSONObject jsonResponse = new JSONObject(result);

                        merchantName = jsonResponse.optString("merchantName");
                        intentUriData = jsonResponse.optString("intentURIData");
                        returnUrl = jsonResponse.optString("returnUrl");
                        // Also copied into the holder for sendTxnStatus calls made from another
                        // handler instance.
                        UpiSdkHolder.instance.returnUrl = returnUrl;
                        merchantVpa = jsonResponse.optString("merchantVpa");
                        referenceId = jsonResponse.optString("referenceId");
                        amount = jsonResponse.optString("amount");
                        String txnId = jsonResponse.optString("txnId");
                        token = jsonResponse.optString("token");
                        String upiPushDisabled = jsonResponse.optString("upiPushDisabled");
                        String pushServiceUrl = jsonResponse.optString("pushServiceUrl");
                        String pushServicePollInterval = jsonResponse.optString("upiServicePollInterval");
                        String sdkUpiPushExpiry = jsonResponse.optString("sdkUpiPushExpiry");
                        String sdkUpiVerificationInterval = jsonResponse.optString("sdkUpiVerificationInterval");
                        String disableSeamlessFailure = jsonResponse.optString("disableIntentSeamlessFailure");
                        String combineVerifyAndPayButton = jsonResponse.optString("intentSdkCombineVerifyAndPayButton");
                        // parseAppList returns null for a missing or empty "apps" array, so
                        // PaymentRequestData.apps can be null.
                        ArrayList appList = parseAppList(jsonResponse.optJSONArray("apps"));
                        String vpaRegex = jsonResponse.optString("vpaRegex");
                        String payUMbeResult = jsonResponse.optString("result");
                        String payUMbeMessage = jsonResponse.optString("message");
                        int payUMbeStatus = jsonResponse.optInt("Status".toLowerCase());

                        String customLog = merchantName + "_|_" +
                                intentUriData + "_|_" +
                                returnUrl + "_|_" +
                                merchantVpa + "_|_" +
                                referenceId + "_|_" +
                                amount + "_|_" +
                                token + "_|_" +
                                txnId + "_|_" +
                                upiPushDisabled + "_|_" +
                                pushServiceUrl + "_|_" +
                                pushServicePollInterval + "_|_" +
                                sdkUpiPushExpiry + "_|_" +
                                sdkUpiVerificationInterval + "_|_" +
                                disableSeamlessFailure + "_|_" +
                                combineVerifyAndPayButton + "_|_" +
                                payUMbeResult + "_|_" +
                                payUMbeResult + "_|_" +
                                payUMbeMessage + "_|_" +
                                payUMbeStatus;

                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                            logAnalytics("initiatePayment_response_payu_be", customLog,
                                    UpiUtil.parseQueryString(paymentData).get("key"),
                                    txnId);

                        }


                        PaymentRequestData paymentRequestData = new PaymentRequestData();
                        paymentRequestData.merchantName = merchantName;
                        paymentRequestData.merchantVpa = merchantVpa;
                        paymentRequestData.referenceId = referenceId;
                        paymentRequestData.amount = amount;
                        paymentRequestData.token = token;
                        paymentRequestData.returnUrl = returnUrl;
                        // A missing value or the literal text "null" is not copied, so that field
                        // of PaymentRequestData keeps its default.
                        if (!TextUtils.isEmpty(combineVerifyAndPayButton) && !combineVerifyAndPayButton.equalsIgnoreCase("null")) {
                            paymentRequestData.combineVerifyAndPayButton = combineVerifyAndPayButton;
                        }
                        paymentRequestData.disableIntentSeamlessFailure = disableSeamlessFailure;
                        paymentRequestData.txnId = txnId;

                        paymentRequestData.apps = appList;
                        paymentRequestData.vpaRegex = vpaRegex;

                        SocketPaymentResponse mbeSocketPaymentResponse = new SocketPaymentResponse();
                        mbeSocketPaymentResponse.setUpiPushDisabled(upiPushDisabled);
                        mbeSocketPaymentResponse.setPushServiceUrl(pushServiceUrl);
                        mbeSocketPaymentResponse.setUpiServicePollInterval(pushServicePollInterval);
                        mbeSocketPaymentResponse.setSdkUpiPushExpiry(sdkUpiPushExpiry);
                        mbeSocketPaymentResponse.setSdkUpiVerificationInterval(sdkUpiVerificationInterval);

                        paymentRequestData.socketPaymentResponse = mbeSocketPaymentResponse;
                        paymentRequestData.result = payUMbeResult;
                        paymentRequestData.message = payUMbeMessage;
                        paymentRequestData.status = payUMbeStatus;

                        // paymentCallback is the activity or fragment given to the constructor.
                        // Its onResponse decides the next step, such as calling
                        // launchIntentForPackage.
                        paymentCallback.onResponse(paymentRequestData);

                    } catch (JSONException e) {

                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                            logAnalytics("payment_response_fields", "paymentResponse_null",
                                    UpiUtil.parseQueryString(paymentData).get("key"),
                                    UpiUtil.parseQueryString(paymentData).get("txnid"));
                        }

                        // A reply that is not JSON still reaches the callback, as null, so the
                        // caller must handle a null PaymentRequestData.
                        paymentCallback.onResponse(null);

                        String errorStr = ClassNameLogHelper.appendClassName(UpiIntentHandler.class, new StringBuilder("Class Name: "),
                                "onPayuNetworkAsyncTaskResponse: ").append(e.getMessage()).toString();
                        PayULogger.log(errorStr);
                    }
                    break;

                case "command_request":

                    // The raw command reply is not parsed. It goes to the holder's callback with
                    // the command name most recently set by sendCommand.
                    PayUUPICallback payUUPICallback = UpiSdkHolder.instance.upiCallback;
                    if (payUUPICallback != null) {
                        payUUPICallback.onCommandResponse(result, commandName);
                    }

                    break;
            }
        }
    }

    /**
     * Posts a merchant command to the config's web service URL, and the reply comes back as
     * "command_request". A null postData throws IllegalStateException. A dead activity logs and
     * returns without calling the callback.
     */
    public final void sendCommand(String postData, final PayUUPICallback payUUPICallback) {

        if (postData != null) {

            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {

                logAnalytics("activity_1", "activity_finished",
                        UpiUtil.parseQueryString(postData).get("key"),
                        UpiUtil.parseQueryString(postData).get("txnid"));

                return;
            }

            UpiSdkHolder sdkHolder = UpiSdkHolder.instance;
            // The given callback replaces the holder's, and it will receive onCommandResponse.
            sdkHolder.upiCallback = payUUPICallback;

            UpiUtil.configureServiceUrls();

            PayUNetworkAsyncTaskData data = new PayUNetworkAsyncTaskData();
            data.setHttpMethod("POST");
            data.setPostData(postData);

            // For example, "command=check_status&key=k" sets commandName to "check_status".
            // Without a "command" parameter the previous name is reused.
            if (!TextUtils.isEmpty(UpiUtil.parseQueryString(postData).get("command"))) {
                commandName = UpiUtil.parseQueryString(postData).get("command");
            }

            PayULogger.log(ClassNameLogHelper.appendClassName(UpiIntentHandler.class, new StringBuilder("Class Name: "),
                    "Command Url ").append(sdkHolder.upiConfig.getWebServiceUrl()).toString());
            PayULogger.log("Class Name: " + UpiIntentHandler.class.getCanonicalName() + "Command Postdata " + postData);

            data.setUrl(sdkHolder.upiConfig.getWebServiceUrl());
            // The request is sent only when the config and its web service URL are both present.
            if (sdkHolder.upiConfig != null && sdkHolder.upiConfig.getWebServiceUrl() != null) {
                new PayUNetworkAsyncTask(this, "command_request").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
            }

        } else {
            throw new IllegalStateException("Postdata must not be null");
        }
    }


    /**
     * Builds one JSON analytics entry from the application context and hands it to PayUAnalytics.
     * Any exception, including one from a null activity, is caught and written to the log, so
     * analytics never interrupts a payment step.
     */
    public final void logAnalytics(String key, String value, String merchantId, String transactionId) {

        try {
            PayUAnalytics analytics = this.analytics;
            if (analytics != null) {
                String analyticsLogs = UpiUtil.buildAnalyticsJson(activity.getApplicationContext(), key, value, merchantId, transactionId);
                analytics.log(analyticsLogs);
            }

        } catch (Exception e) {
            String logStr = "Class analyticsLogging: " + key + " " + value + " " + e.getMessage();
            PayULogger.log(logStr);
        }

    }

    /**
     * The error callback fires only while the activity is alive, but the analytics event and
     * isPaymentOptionAvailable(false) always run. The callback must not be null.
     */
    public final void reportModuleNotImported(PaymentOption paymentOption, PayUUPICallback payUUPICallback, int message) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            payUUPICallback.onUpiErrorReceived(UpiConstant.DEVICE_NOT_SUPPORTED_OR_MODULE_NOT_IMPORTED, activity.getString(message));
        }

        logAnalytics("Status", "DEVICE_NOT_SUPPORTED_OR_MODULE_NOT_IMPORTED",
                UpiUtil.parseQueryString(paymentData).get("key"),
                UpiUtil.parseQueryString(paymentData).get("txnid"));

        payUUPICallback.isPaymentOptionAvailable(false, paymentOption);
    }


    /**
     * Shows one non-cancelable dialog per handler, reusing an existing one and skipping show when
     * it is already visible. Any exception is logged instead of thrown.
     */
    public final void showProgressDialog() {

        try {

            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                if (progressDialog == null) {
                    // Built with the holder's custom view, which makePayment and
                    // makeSeamlessPayment copy from the config.
                    progressDialog = new PayUProgressDialog(activity, UpiSdkHolder.instance.progressDialogCustomView);
                }

                progressDialog.setCancelable(false);

                // The default dialog settings apply only when no custom view is configured, so a
                // custom layout keeps its own look.
                if (UpiSdkHolder.instance.progressDialogCustomView == null) {
                    progressDialog.setPayUDialogSettings(activity);
                }

                if (progressDialog != null && !progressDialog.isShowing()) {
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        progressDialog.show();
                    }
                }
            }

        } catch (Exception e) {
            String errorStr = ClassNameLogHelper.appendClassName(UpiIntentHandler.class, new StringBuilder("Class Name: "),
                    "showProgressDialog exception: ").append(e.getMessage()).toString();
            PayULogger.log(errorStr);
        }
    }
}
