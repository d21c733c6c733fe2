package com.payu.upisdk.upiintent;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.socketverification.interfaces.PayUSocketEventListener;
import com.payu.socketverification.socket.SocketHandler;
import com.payu.socketverification.socket.SocketPaymentResponse;
import com.payu.socketverification.widgets.PayUProgressDialog;
import com.payu.upisdk.PackageListDialogFragment;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.R;
import com.payu.upisdk.Upi;
import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.upi.UpiPaymentHandler;
import com.payu.upisdk.upiinterface.UpiAppCallback;
import com.payu.upisdk.util.PayULogger;
import com.payu.upisdk.util.PayUAnalyticsProvider;
import com.payu.upisdk.util.PayUUpiUtil;
import com.payu.upisdk.util.StatusBarUtil;
import com.payu.upisdk.util.UpiConstant;
import com.payu.upisdk.util.UpiUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Upi Activity. Handles the UPI collect, UPI intent and generic UPI payment flows.
 */
public class PaymentResponseUpiSdkActivity extends FragmentActivity implements UpiAppCallback, PayUSocketEventListener {


    /**
     * Intent extra key for the generic flow's post body; it is read only when a "returnUrl" extra
     * is also present.
     */
    private static final String POST_DATA_COLLECT = "postdata_collect";
    /**
     * Becomes true once the app chooser has been shown, and is saved across recreation; while
     * true, onResponse returns early and the intent flow skips building the app list and starting
     * the payment again.
     */
    public Boolean isUpiAppAlreadyOpened = false;
    /**
     * Found from the layout in onCreate and used by the collect and generic flows; it stays GONE
     * until postToWebView makes it visible.
     */
    public WebView webView;
    /**
     * Built in onBackPressed only when a merchant callback exists, and dismissed in onDestroy if
     * it was built.
     */
    public AlertDialog backDialog;
    /**
     * The list of installed payment applications that can handle upi://pay.
     */
    public ArrayList upiAppList;
    /**
     * The list of available payment application shown on the payment app dialog.
     */
    public ArrayList selectedApps;
    /**
     * Set from paymentType in onCreate; onResponse branches on it to decide between a fixed
     * package, the intent chooser and an error.
     */
    public PaymentOption paymentOption;
    public PayUAnalytics analytics;
    /**
     * Created lazily in startPspFlow and only when a payment response is already held; reused on
     * later calls.
     */
    public PollingController pollingController;
    /**
     * Holds the last value passed to onResponse and is saved to the bundle; on restore, a
     * non-empty token in it selects the token-taking handler constructor.
     */
    public PaymentRequestData paymentResponse;
    public String postData;
    /**
     * Becomes "response_from_psp" when the PSP app returns a non-success status; the HTTP
     * verification path passes it on as the response source.
     */
    public String responseFrom = "";
    /**
     * Can be null on several paths, so each use below checks it and logs an analytics event
     * instead of calling it.
     */
    public UpiIntentHandler paymentHandler;
    /**
     * Last result code from the PSP app; onDialogCancelled skips sending a cancel status when this
     * equals RESULT_OK.
     */
    public int resultCode = 0;
    /**
     * Static, so the value is shared by every instance; it is set by the generic flow from an
     * intent extra and by the chooser path from the payment response.
     */
    public static String returnUrl;
    public PayUProgressDialog progressDialog;
    public SocketPaymentResponse socketResponse;
    public String paymentType;
    /**
     * Comes from the intent extras or the saved bundle; logAnalytics sends nothing while this is
     * null.
     */
    public UpiConfig upiConfig;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added for handling the process death issue, we are storing all the required data in the bundle.
        if (savedInstanceState != null) {
            // Logging happens before upiConfig is restored, so this event is dropped by
            // logAnalytics unless the config was already set.
            logAnalytics("payu_upi_lifecycle_state", "Activity : saved instance is not null");
            upiConfig = savedInstanceState.getParcelable("upiConfig");
            paymentResponse = savedInstanceState.getParcelable("payment_response");
            isUpiAppAlreadyOpened = savedInstanceState.getBoolean("is_upi_app_already_opened");

            // Restoration goes on only if the UPI app had already been opened and both parcelables
            // came back; for example, a recreation that happens before the chooser was shown
            // finishes the activity instead of restarting the payment.
            if (!(isUpiAppAlreadyOpened && upiConfig != null && paymentResponse != null)) {
                finish();
                return;
            }

            logAnalytics("payu_upi_lifecycle_state", "Activity : restoring payment handler");
            postData = upiConfig.getPayuPostData();
            analytics = PayUAnalyticsProvider.getAnalytics(getApplicationContext());
            if (!TextUtils.isEmpty(paymentResponse.returnUrl)) {
                // Puts the restored return URL back on the shared holder, so other readers of
                // UpiSdkHolder see the same value as before the process was recreated.
                UpiSdkHolder.instance.returnUrl = paymentResponse.returnUrl;
            }

            // A non-empty token from the earlier response picks the three-argument handler;
            // otherwise the handler is built from the post data alone.
            if (!TextUtils.isEmpty(paymentResponse.token)) {
                paymentHandler = new UpiIntentHandler(this, postData, paymentResponse.token);
            } else {
                paymentHandler = new UpiIntentHandler(this, postData);
            }

            logAnalytics("payu_upi_lifecycle_state", "Activity : payment Handler restored");
        }

        // Runs on both fresh starts and recreations; on a recreation, the config read from the
        // intent replaces the one restored from the bundle.
        if (getIntent() != null && getIntent().getExtras() != null) {
            upiConfig = getIntent().getExtras().getParcelable("upiConfig");
            // Registers this activity with the socket handler as both the context and the event
            // listener; onPause and onDestroy report the later lifecycle steps to it.
            SocketHandler.getInstance().onActivityCreated(this,this);
            if (upiConfig != null) {
                postData = upiConfig.getPayuPostData();
                paymentType = upiConfig.getPaymentType();

                upiConfig.setProgressDialogCustomView(UpiSdkHolder.instance.progressDialogCustomView);
                // The opaque theme is set before setContentView, because a theme applied after the
                // layout is inflated would not restyle the views already created.
                if ("upi".equalsIgnoreCase(upiConfig.getPaymentType()) || "upi_generic".equalsIgnoreCase(upiConfig.getPaymentType())) {
                    setTheme(R.style.upi_sdk_opaque_screen);
                }
                setContentView(R.layout.activity_payment_response);
                StatusBarUtil.applyStatusBarColor(this, ContextCompat.getColor(this, R.color.payu_upi_primary_color_dark));  // Applying the status bar color.
                analytics = PayUAnalyticsProvider.getAnalytics(getApplicationContext());

                webView = findViewById(R.id.wvCollect);
                logAnalytics("payment_option", paymentType.toLowerCase());
                // A recreated activity that has already opened the UPI app and holds a response
                // starts no new flow here; it only sets up the layout, the WebView field and the
                // logging.
                if (!isUpiAppAlreadyOpened || paymentResponse == null) {
                    logAnalytics("payu_upi_lifecycle_state", "Activity : handlePaymentFlow triggered");
                    logAnalytics("paymentType", paymentType.toUpperCase());
                    // The type is lowercased before matching, so "UPI" and "upi" take the same
                    // branch; any unlisted type falls through to default and starts nothing.
                    switch (paymentType.toLowerCase()) {
                        case "teztpv":
                        case "upitpv":
                        case "upi":
                        case "tezomni":
                            // The JavaScript bridge named "PayU" lets the loaded page call into
                            // UpiPaymentHandler; the view stays hidden until a URL is posted into
                            // it.
                            if (webView != null) {
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.addJavascriptInterface(new UpiPaymentHandler(PaymentResponseUpiSdkActivity.this, analytics, upiConfig), "PayU");
                                webView.setVisibility(View.GONE);
                                webView.setWebViewClient(new PaymentWebViewClient(PaymentResponseUpiSdkActivity.this));
                            }

                            // Maps each collect-style type to its PaymentOption; plain "upi" is
                            // the fallback and becomes UPI_COLLECT.
                            if (paymentType.equalsIgnoreCase("upitpv")) {
                                paymentOption = PaymentOption.UPI_COLLECT_TPV;
                            } else if (paymentType.equalsIgnoreCase("teztpv")) {
                                paymentOption = PaymentOption.TEZ_TPV;
                            } else if (paymentType.equalsIgnoreCase("tezomni")) {
                                paymentOption = PaymentOption.TEZ_OMNI;
                            } else {
                                paymentOption = PaymentOption.UPI_COLLECT;
                            }

                            PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Payment Started for UpiCollect >>> " + paymentOption.getPackageName());

                            PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "PostDataUpiSdk " + postData);
                            // The dialog is created once and made non-cancelable; it is shown here
                            // only when no merchant custom view is set, so with a custom view it
                            // is created but not shown by this code.
                            if (!isFinishing() && !isDestroyed()) {
                                if (progressDialog == null)
                                    progressDialog = new PayUProgressDialog(PaymentResponseUpiSdkActivity.this, UpiSdkHolder.instance.progressDialogCustomView);

                                progressDialog.setCancelable(false);
                                if (UpiSdkHolder.instance.progressDialogCustomView == null && !isFinishing() && !isDestroyed()) {
                                    progressDialog.setPayUDialogSettings(PaymentResponseUpiSdkActivity.this);
                                    progressDialog.show();
                                }
                            }
                            // Collect-style types post upiConfig's own post data to upiConfig's
                            // post URL; the generic flow below uses intent extras instead.
                            String url = upiConfig.getPostUrl();
                            logAnalytics("payment_type_state", "launched");
                            logAnalytics("teztpv_url", url);
                            logAnalytics("teztpv_post_data", upiConfig.getPayuPostData());
                            postToWebView(url, postData);
                            break;

                        case "intent":
                        case "inttpv":
                            if (paymentType.equalsIgnoreCase("inttpv")) {
                                paymentOption = PaymentOption.UPI_INTENT_TPV;
                            } else {
                                paymentOption = PaymentOption.UPI_INTENT;
                            }
                            // Records the merchant's requested package, which may be null, in the
                            // shared util before the handler starts.
                            PayUUpiUtil.setUpiPackageName(upiConfig.getPackageNameForSpecificApp());

                            // If the activity is already closing, the intent flow stops here and
                            // only an error event is logged.
                            if (isFinishing() || isDestroyed()) {
                                logAnalytics("launch_error_0", "_launch_error");
                                break;
                            }

                            if (paymentResponse != null && paymentResponse.token != null) {
                                paymentHandler = new UpiIntentHandler(this, postData, paymentResponse.token);
                            }
                            // Only a first launch lists the apps and starts the payment; when the
                            // UPI app is already open, this branch only logs.
                            if (!isUpiAppAlreadyOpened) {
                                paymentHandler = new UpiIntentHandler(this, postData);
                                upiAppList = new ArrayList<>();

                                // Collect the installed apps that can handle a upi://pay intent
                                Intent in = new Intent();
                                in.setData(Uri.parse("upi://pay?"));
                                List<ResolveInfo> listPackage = getPackageManager().queryIntentActivities(in, PackageManager.MATCH_DEFAULT_ONLY);
                                for (ResolveInfo ri : listPackage) {
                                    // A package can disappear between the query and this lookup;
                                    // it then throws NameNotFoundException and is skipped, so
                                    // upiAppList may hold fewer entries than listPackage.
                                    try {
                                        PayULogger.log("UPI Installed App....... " + ri.activityInfo.packageName);
                                        PackageInfo mPackageInfo = getPackageManager().getPackageInfo(ri.activityInfo.packageName, 0);
                                        final String name = (String) getPackageManager().getApplicationLabel(mPackageInfo.applicationInfo);
                                        upiAppList.add(new AppInfo(name, mPackageInfo.packageName));
                                    } catch (PackageManager.NameNotFoundException e) {
                                        PayULogger.log("getUPIPackagesList - PackageManager.NameNotFoundException" + e.getMessage());
                                    }
                                }
                                logAnalytics("payment_type_state_1", "launched");
                                // Starts the payment request through a handler that was given this
                                // activity; the app list built above must be ready before this
                                // call, because onResponse later matches against it.
                                paymentHandler.initiatePayment();
                            } else {
                                logAnalytics("payment_type_state_2", "_upi_app_already_open");
                            }
                            break;


                        case "upi_generic":
                            // Setting this flag makes the next onDestroy clear it and skip
                            // onPaymentTerminate, so tearing down this generic-flow activity does
                            // not end the merchant's session.
                            Upi.isRecreating = true;
                            if (webView != null) {
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.addJavascriptInterface(new UpiPaymentHandler(PaymentResponseUpiSdkActivity.this, analytics, upiConfig), "PayU");
                                webView.setVisibility(View.GONE);
                                webView.setWebViewClient(new PaymentWebViewClient(PaymentResponseUpiSdkActivity.this));
                            }

                            if (!isFinishing() && !isDestroyed()) {
                                if (progressDialog == null)
                                    progressDialog = new PayUProgressDialog(this, UpiSdkHolder.instance.progressDialogCustomView);

                                progressDialog.setCancelable(false);
                                if (UpiSdkHolder.instance.progressDialogCustomView == null && !isFinishing() && !isDestroyed()) {
                                    progressDialog.setPayUDialogSettings(this);
                                    progressDialog.show();
                                }
                            }

                            paymentOption = PaymentOption.UPI_COLLECT_GENERIC;

                            PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Payment Started for UpiCollect >>> " + paymentOption.getPackageName());

                            // Both the post body and the return URL extras must be present;
                            // without them, nothing is loaded and only a launch error is logged.
                            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getStringExtra(POST_DATA_COLLECT) != null && getIntent().getStringExtra("returnUrl") != null) {
                                String postDataCollect = getIntent().getExtras().getString(POST_DATA_COLLECT);
                                returnUrl = getIntent().getStringExtra("returnUrl");
                                logAnalytics("payment_type_state_0", "launched");
                                logAnalytics("upi_generic_url", returnUrl);
                                logAnalytics("upi_generic_postdata", postDataCollect);
                                postToWebView(returnUrl, postDataCollect);
                            } else {
                                logAnalytics("launch_error", "_launch_error");
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        // Screen protection follows the config and is false when there is no config; onDestroy
        // always turns it off again.
        PayUUpiUtil.updateLayoutSecurity(this, upiConfig != null && upiConfig.isProtectedScreen(getApplicationContext()));
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Called after onCreate when there is a saved bundle, and overwrites the same three fields
        // again, including the upiConfig that onCreate read from the intent.
        super.onRestoreInstanceState(savedInstanceState);


        logAnalytics("payu_upi_lifecycle_state", "Activity : onRestoreInstanceState");
        upiConfig = savedInstanceState.getParcelable("upiConfig");
        paymentResponse = savedInstanceState.getParcelable("payment_response");
        isUpiAppAlreadyOpened = savedInstanceState.getBoolean("is_upi_app_already_opened");

        logAnalytics("payu_upi_lifecycle_state", "Activity : onRestoreInstanceState bundle is not null");

    }

    /**
     * Static helper that acts on the given activity; the reference is cleared only after a real
     * dismiss, so a dialog that is not showing, or one on a dying activity, keeps its reference.
     */
    public static void dismissProgressDialog(PaymentResponseUpiSdkActivity activity) {
        if (activity.progressDialog != null) {
            if (activity.progressDialog.isShowing() && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
        }
    }

    /**
     * Does nothing when the layout has no WebView; otherwise it widens the window to full screen,
     * shows the view and POSTs the body.
     */
    public final void postToWebView(String url, String postData) {
        PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "URL web " + url);
        PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Postdata web " + postData);
        if (webView != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            logAnalytics("upiCollect_postUrlWebView", url);
            webView.setVisibility(View.VISIBLE);
            // String.getBytes() with no argument encodes using the platform default charset.
            webView.postUrl(url, postData.getBytes());
        }
    }


    /**
     * Handles only request code 101, the PSP app launch; results for other request codes are
     * ignored apart from the super call.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final String response;
        // The result code is stored so onDialogCancelled can later tell whether the app returned
        // RESULT_OK.
        if (requestCode == 101) {    // to check proper response during return
            PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Result code " + resultCode + " Data  " + data);
            this.resultCode = resultCode;
            if (data != null && data.hasExtra("response")) {
                response = data.getStringExtra("response");
            } else {
                response = null;
            }
            // Any code other than RESULT_OK, or a missing data intent, takes the cancel path below.
            if (resultCode == RESULT_OK && data != null) {
                // Status comes from a "Status" extra first, or else from the "Status" key of the
                // "response" query string; for example, a response of "txnId=1&Status=FAILURE"
                // yields FAILURE and takes the PSP failure branch.
                String status;
                if (data.hasExtra("Status")) {
                    status = data.getStringExtra("Status");
                } else if (data.hasExtra("response")) {
                    status = UpiUtil.parseQueryString(data.getStringExtra("response")).get("Status");
                } else {
                    status = null;
                }
                logAnalytics("payment_app_response", "Status_" + status + "_|_payment_app_response: " + response);
                // A missing status is treated like SUCCESS and goes to server-side verification;
                // only an explicit non-success status is reported straight away as a PSP failure.
                if (status != null && !status.equalsIgnoreCase("SUCCESS")) {
                    PayULogger.log("Payment App response " + status);                                                                              // Verify from server
                    responseFrom = "response_from_psp";
                    if (paymentHandler != null)
                        paymentHandler.sendTxnStatus("FAILURE", "response_from_psp");
                    else
                        logAnalytics("payment_handler_null", "skipping verifyPayment on success path");
                } else {
                    logAnalytics("upi_socket", "push_enabled");
                    // Socket verification is used only when the earlier payment response carries
                    // an upiPushDisabled value of exactly "0"; any other value, or no socket data,
                    // falls back to the HTTP branch.
                    if (paymentResponse != null && paymentResponse.socketPaymentResponse != null && paymentResponse.socketPaymentResponse.getUpiPushDisabled() != null && paymentResponse.socketPaymentResponse.getUpiPushDisabled().equals("0")) {
                        logAnalytics("verify_type", "socket");
                        // Copies the reference id, transaction id and push and polling settings
                        // from the earlier payment response into a fresh socket request.
                        socketResponse = new SocketPaymentResponse();
                        if (paymentResponse != null) {
                            socketResponse.setReferenceId(paymentResponse.referenceId);
                            if (upiConfig != null && upiConfig.getTransactionID() != null)
                                socketResponse.setTxnId(upiConfig.getTransactionID());
                            socketResponse.setUpiPushDisabled(paymentResponse.socketPaymentResponse.getUpiPushDisabled());
                            socketResponse.setUpiServicePollInterval(paymentResponse.socketPaymentResponse.getUpiServicePollInterval());
                            socketResponse.setSdkUpiPushExpiry(paymentResponse.socketPaymentResponse.getSdkUpiPushExpiry());
                            socketResponse.setSdkUpiVerificationInterval(paymentResponse.socketPaymentResponse.getSdkUpiVerificationInterval());
                            socketResponse.setPushServiceUrl(paymentResponse.socketPaymentResponse.getPushServiceUrl());
                        }

                        // The socket is opened only when a transaction id was copied in; once it
                        // is created, onSocketCreated starts the events and results arrive in
                        // getSocketResult or errorReceived.
                        if(socketResponse != null && socketResponse.getTxnId() != null) {
                            SocketHandler.getInstance().createSocket(socketResponse,this,this);
                        }
                    } else {
                        logAnalytics("long_polling_from", "verify_using_http");
                        if (paymentHandler != null)
                            paymentHandler.sendTxnStatus("FAILURE", responseFrom);
                        else
                            logAnalytics("payment_handler_null", "skipping verifyPayment in makeDecisionForSocketAndHttp");
                    }
                    PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Return FAILURE");

                }
            } else {
                // Any code other than RESULT_OK, or RESULT_OK without data, is treated as a
                // customer cancel.
                logAnalytics("cancel", "Customer cancelled on PSP App_&_resultCode_" + resultCode);
                PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Cancel return");
                if (paymentHandler != null) {
                    // Compares against the intent launch time stored on
                    // PaymentResponseUpiSdkFragment: launched at t and back at t+800 ms sends
                    // "cancel", while back at t+200 ms starts polling instead.
                    if ((System.currentTimeMillis() - PaymentResponseUpiSdkFragment.upiIntentTime) > 500L) {
                        paymentHandler.sendTxnStatus("cancel", "Customer cancelled on PSP App");
                    } else {
                        // Returned too quickly: the PSP app was likely launched as a new task
                        startPspFlow();
                    }
                } else
                    logAnalytics("payment_handler_null", "skipping verifyPayment on cancel path");
            }
        }
    }

    /**
     * Socket callback: when the socket could not be created, the handler reports a cancel and the
     * activity stays open; every other error type goes to the merchant callback and the activity
     * finishes.
     */
    public final void errorReceived(int errorType, String message) {
        PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Error Received " + message);
        logAnalytics("socket_cancel", "technical_error_&_error_message: " + message);
        if(errorType == UpiConstant.SOCKET_NOT_CREATED){
            if (paymentHandler != null) {
                paymentHandler.sendTxnStatus("cancel", "Technical Error");
            }
        }else {
            if (UpiSdkHolder.instance.upiCallback != null) {
                UpiSdkHolder.instance.upiCallback.onUpiErrorReceived(errorType,message);
            } else {
                PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Upi callback class should not be null onPaymentSuccess");
            }

            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        }
    }

    @Override
    public final void transactionCancelled() {
        // Always counts as a user cancel, so it goes through the resultCode check in
        // onDialogCancelled.
        onDialogCancelled(true, "Customer cancelled on PSP App");
    }

    public final void onSocketCreated() {
        // Reads the merchant key and transaction id from upiConfig and passes this activity as the
        // listener for the socket events.
        SocketHandler.getInstance().startSocketEvents(upiConfig.getMerchantKey(), upiConfig.getTransactionID(),this,upiConfig.getProgressDialogCustomView());
    }

    /**
     * Callback of Pay U payment response.
     *
     * @param paymentResponse Raw response of payment result
     */
    @Override
    public final void onResponse(PaymentRequestData paymentResponse) {
        // Stored before the null check, so a null response also replaces the old one and is what
        // onSaveInstanceState will write.
        this.paymentResponse = paymentResponse;

        if (paymentResponse == null) {
            sendMerchantInfoNotPresentError("paymentResponse_null");
            return;
        }
        // returnUrl, txnId and referenceId must all be non-empty to continue the payment.
        // If any is empty, only the encoded-response failure path below can apply.
        boolean checkForMerchantInfo = TextUtils.isEmpty(paymentResponse.returnUrl) || TextUtils.isEmpty(paymentResponse.txnId) || TextUtils.isEmpty(paymentResponse.referenceId);
        // Missing returnUrl, txnId or referenceId skips the whole launch block; then only the
        // encoded-result branch can report a specific failure.
        if (!checkForMerchantInfo) {
            if (paymentOption == PaymentOption.TEZ) {
                // This option launches a fixed package directly through the handler, with no
                // chooser.
                String packageName = "com.google.android.apps.nbu.paisa.user";

                if (paymentHandler != null)
                    paymentHandler.launchIntentForPackage(packageName);
                else
                    logAnalytics("payment_handler_null", "skipping makePayment for TEZ flow");
            } else if (paymentOption == PaymentOption.UPI_INTENT || paymentOption == PaymentOption.UPI_INTENT_TPV) {

                // Stops the chooser from being shown twice, for example when a recreated activity
                // receives a response after the app was already opened.
                if (isFinishing() || isDestroyed() || isUpiAppAlreadyOpened) {
                    logAnalytics("activity_2", "activity_finished");
                    return;
                }

                // A merchant-specified package skips the chooser: its installed version is looked
                // up and the launch goes through onAppSelected like a user pick.
                if (upiConfig.getPackageNameForSpecificApp() != null && upiConfig.getPackageNameForSpecificApp().length() > 0) {
                    // Directly open the package
                    String packageName = upiConfig.getPackageNameForSpecificApp();
                    String packageInstalledVersion = UpiUtil.getPackageVersionName(PaymentResponseUpiSdkActivity.this, packageName);
                    onAppSelected(packageName, packageInstalledVersion);
                } else {
                    returnUrl = paymentResponse.returnUrl;
                    selectedApps = new ArrayList();
                    // Moves the response's apps to the front in response order and gives them the
                    // response's labels; for example, response [A,B] with installed [B,C,A] gives
                    // selectedApps [A,B] and upiAppList [C], matched by AppInfo.equals.
                    if (paymentResponse.apps != null && paymentResponse.apps.size() > 0) {
                        for (AppInfo i : (List<AppInfo>) paymentResponse.apps) {
                            Iterator it = upiAppList.iterator();
                            while (it.hasNext()) {
                                AppInfo j = (AppInfo) it.next();
                                if (j.equals(i)) {
                                    j.label = i.label;
                                    selectedApps.add(j);
                                    it.remove();
                                }
                            }
                        }
                    }
                    // Appends the installed apps the response did not list, giving [A,B,C] in the
                    // example above.
                    if (selectedApps != null && upiAppList != null) {
                        selectedApps.addAll(upiAppList);
                    }

                    // Show the app chooser: apps listed in the response first, then the other installed ones
                    PackageListDialogFragment packageListDialog = new PackageListDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("list", selectedApps);
                    bundle.putParcelable("cb_config", upiConfig);
                    bundle.putParcelable("paymentResponse", paymentResponse);
                    packageListDialog.setArguments(bundle);
                    // The dialog reaches this activity through a static callback field, and
                    // setRetainInstance keeps the dialog fragment alive across configuration
                    // changes.
                    PackageListDialogFragment.callback = this;
                    packageListDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.UpiSdkFullScreenDialogStyle);
                    packageListDialog.setRetainInstance(true);
                    packageListDialog.show(getSupportFragmentManager(), "packageList");
                    // Set after show() so that a later onResponse or restore does not open the
                    // chooser again.
                    isUpiAppAlreadyOpened = true;
                    logAnalytics("_payment_app", "show_PackageListDialog");
                }
            } else {
                sendMerchantInfoNotPresentError("invalid_response");
            }
        } else if (paymentResponse.status == 0 && !TextUtils.isEmpty(paymentResponse.result)) {
            String responseDecoded;
            try {
                // Invalid Base64 throws IllegalArgumentException, which becomes null here and
                // leads to the error callback instead of onPaymentFailure.
                responseDecoded = new String(Base64.decode(paymentResponse.result, Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                responseDecoded = null;
            }
            if (responseDecoded == null) {
                sendMerchantInfoNotPresentError("base64Response_null");
            } else {
                if (UpiSdkHolder.instance.upiCallback != null) {
                    UpiSdkHolder.instance.upiCallback.onPaymentFailure(responseDecoded, null);
                }
                if (!isFinishing() && !isDestroyed()) {
                    finish();
                }
            }
        } else {
            // Any other incomplete response, such as a non-zero status or an empty result, is
            // reported as missing merchant info.
            sendMerchantInfoNotPresentError("paymentStatus_zero_&_paymentResult_blank");
        }
    }

    /**
     * Without a stored payment response, no controller is built and polling does not start.
     */
    private void startPspFlow() {
        logAnalytics("pspAsNewTask", "PSP app launched as new task");
        if (pollingController == null) {
            if (paymentResponse != null) {
                pollingController = new PollingController(this, paymentResponse, upiConfig, analytics, paymentHandler, new ActivityCallbackAdapter(this));
            }
        }
        if (pollingController != null) {
            pollingController.startPolling();
        }
    }

    /**
     * @param paymentApp package name of the selected app
     * @param version    version name of app
     */
    @Override
    public final void onAppSelected(String paymentApp, String version) {

        // The selected package and version are logged only when both the config and the payment
        // option are set.
        if (upiConfig != null && paymentOption != null)
            logAnalytics("_payment_app", "packageName_" + paymentApp + "_version_name_" + version);

        // Launches the chosen package through the handler; this is also the direct path for a
        // merchant-specified app.
        if (paymentHandler != null)
            paymentHandler.launchIntentForPackage(paymentApp);
        else
            logAnalytics("payment_handler_null", "skipping makePayment in onAppSelected");
    }


    /**
     * Callback of the payment application dialog
     *
     * @param resultStatus True if was cancelled by user
     * @see #onActivityResult(int, int, Intent)
     * @see UpiIntentHandler#sendTxnStatus(String, String)
     */
    @Override
    public final void onDialogCancelled(boolean resultStatus, String cancelReason) {
        // true means the user cancelled; a cancel status is sent only when the PSP app did not
        // last return RESULT_OK, but the back-button event is always logged.
        if (resultStatus) { // If canceled by user
            if (resultCode != RESULT_OK)
                if (paymentHandler != null)
                    paymentHandler.sendTxnStatus("cancel", cancelReason);
                else
                    logAnalytics("payment_handler_null", "skipping verifyPayment in onDialogCancelled cancel");
            logAnalytics("back_button_cancel", "statusCode_" + resultCode + "_&_cancelReason_" + cancelReason.trim());
        } else {
            // false is the no-UPI-apps case, which is reported as a failure rather than as a
            // cancel.
            logAnalytics("payment_type_state_3", "No Upi apps present and collect disabled.");
            if (paymentHandler != null)
                paymentHandler.sendTxnStatus("failure", "No Upi apps present and collect disabled.");
            else
                logAnalytics("payment_handler_null", "skipping verifyPayment in onDialogCancelled no upi apps");
        }
    }

    /**
     * Reports fixed error code 1002 with the message MERCHANT_INFO_NOT_PRESENT to the merchant
     * callback, then finishes the activity if it is still alive.
     */
    public final void sendMerchantInfoNotPresentError(String errorDetails) {
        PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + " Err 1002");
        int errorCode = 1002;
        String errorMessage = "MERCHANT_INFO_NOT_PRESENT";
        logAnalytics("MERCHANT_INFO_NOT_PRESENT", "ErrorDetails_" + errorDetails + "_|_ErrorCode: " + errorCode);
        if (UpiSdkHolder.instance.upiCallback != null) {
            UpiSdkHolder.instance.upiCallback.onUpiErrorReceived(errorCode, errorMessage);
        }

        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Turns off the screen protection that onCreate may have enabled for this window.
        PayUUpiUtil.updateLayoutSecurity(this, false);

        PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "OnDestroy ");
        // Tells the socket handler that this activity is gone, matching the onActivityCreated call
        // in onCreate.
        SocketHandler.getInstance().onActivityDestroyed(this);
        if (paymentHandler != null) {
            if (paymentHandler.progressDialog != null && paymentHandler.progressDialog.isShowing()) {
                paymentHandler.progressDialog.dismiss();
                paymentHandler.progressDialog = null;
            }
            // Drops the handler's reference to this activity so later handler callbacks do not
            // reach a destroyed screen.
            paymentHandler.activity = null;
        }
        if (backDialog != null)
            backDialog.dismiss();

        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            progressDialog = null;
        }

        PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Is recreating " + Upi.isRecreating);

        // If pay u activity is restarted upi callback should not be termination
        if (Upi.isRecreating) {
            // The flag is cleared so that only one destroy is skipped; the next destroy without a
            // new flag reports termination.
            Upi.isRecreating = false;
            return;
        }

        // Reached on every destroy not marked as recreation, so the merchant gets a terminate
        // signal even after a success or failure has already been reported.
        if (UpiSdkHolder.instance.upiCallback != null) {
            UpiSdkHolder.instance.upiCallback.onPaymentTerminate();
        }
    }

    /**
     * Shows a dialog asking the user to confirm cancelling the transaction.
     */
    @Override
    public final void onBackPressed() {
        // The back press never calls super, so it does not close the activity by itself; the click
        // listener decides what happens.
        PaymentDialogClickListener paymentDialogClickListener = new PaymentDialogClickListener(PaymentResponseUpiSdkActivity.this);

        if (!isFinishing() && !isDestroyed()) {
            AlertDialog.Builder b = UpiUtil.buildOkCancelDialog(PaymentResponseUpiSdkActivity.this, paymentDialogClickListener, getString(R.string.do_you_really_want_to_cancel_the_transaction));

            PayUUPICallback upiCallback = UpiSdkHolder.instance.upiCallback;
            // The dialog is built and shown only when a merchant callback exists, and that
            // callback may change the builder first; with no callback, back does nothing.
            if (upiCallback != null) {
                upiCallback.onBackButton(b);
                backDialog = b.create();
                backDialog.show();
            }
        }
    }

    /**
     * Only an exact, case-sensitive "success" status counts as success; any other value, including
     * "SUCCESS", goes to onPaymentFailure, and the activity finishes in both cases.
     */
    public final void getSocketResult(String message, String response, String status, boolean isFinal) {
        if (status.equals("success")) {
            if (UpiSdkHolder.instance.upiCallback != null) {
                logAnalytics("socket_trxn_status_upi_sdk", "success_transaction");
                UpiSdkHolder.instance.upiCallback.onPaymentSuccess(response, null);
            } else {
                PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Upi callback class should not be null onPaymentSuccess");
            }
        } else {
            if (UpiSdkHolder.instance.upiCallback != null) {
                logAnalytics("socket_trxn_status_upi_sdk_0", "failure_transaction");
                UpiSdkHolder.instance.upiCallback.onPaymentFailure(response, null);
            } else {
                PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Upi callback class should not be null onPaymentFailure");
            }
        }

        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // These three keys are read back both in onCreate and in onRestoreInstanceState.
        super.onSaveInstanceState(outState);

        logAnalytics("payu_upi_lifecycle_state", "Activity : onSaveInstanceState outState storing values");
        outState.putParcelable("upiConfig", upiConfig);
        outState.putParcelable("payment_response", paymentResponse);
        outState.putBoolean("is_upi_app_already_opened", isUpiAppAlreadyOpened);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Reports the pause to the socket handler, alongside the create and destroy calls in
        // onCreate and onDestroy.
        SocketHandler.getInstance().onActivityPaused(this);
    }

    /**
     * Creates the analytics instance on first use, sends nothing until upiConfig is set, and
     * catches any exception so that a logging failure does not break the payment flow.
     */
    public final void logAnalytics(String key, String value) {
        try {
            if (analytics == null)
                analytics = PayUAnalyticsProvider.getAnalytics(getApplicationContext());

            if (upiConfig != null)
                analytics.log(UpiUtil.buildAnalyticsJson(getApplicationContext(), key, value, upiConfig.getMerchantKey(), upiConfig.getTransactionID()));

        } catch (Exception e) {
            PayULogger.log("Class Name:getTransactionID " + key + " " + value + e.getMessage());
        }
    }
}
