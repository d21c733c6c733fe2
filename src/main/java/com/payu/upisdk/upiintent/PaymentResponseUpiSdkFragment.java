/*
 * Runs one UPI payment inside a fragment, choosing the flow from the payment type in the
 * "upiConfig" argument. The intent flow lists the installed UPI apps and has UpiIntentHandler
 * start the payment. onResponse then either launches one app or shows a package list dialog whose
 * choice comes back through onAppSelected. The collect and generic flows post form data into a
 * WebView that exposes UpiPaymentHandler to the page as "PayU". The PSP app's result arrives in
 * onActivityResult and is checked through paymentHandler.sendTxnStatus, a socket from
 * SocketHandler, or PollingController, and the final outcome reaches
 * UpiSdkHolder.instance.upiCallback. upiConfig, paymentResponse and isUpiAppAlreadyOpened are
 * saved across recreation, so a recreated fragment rebuilds its handler instead of starting the
 * payment again.
 */
package com.payu.upisdk.upiintent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.socketverification.socket.SocketHandler;
import com.payu.socketverification.socket.SocketPaymentResponse;
import com.payu.socketverification.widgets.PayUProgressDialog;
import com.payu.upisdk.PackageListDialogFragment;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.R;
import com.payu.upisdk.Upi;
import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.OnBackButtonListener;
import com.payu.upisdk.callbacks.WebViewListener;
import com.payu.upisdk.upi.PendingAction;
import com.payu.upisdk.upi.UpiPaymentHandler;
import com.payu.upisdk.upiinterface.UpiAppCallback;
import com.payu.upisdk.util.PayULogger;
import com.payu.upisdk.util.PayUAnalyticsProvider;
import com.payu.upisdk.util.PayUUpiUtil;
import com.payu.upisdk.util.UpiConstant;
import com.payu.upisdk.util.UpiUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Serves as the callback for the intent handler, the package list dialog and the back key. Helper
 * objects such as SocketEventForwarder, FragmentCallbackAdapter and FragmentPaymentWebViewClient
 * are given this instance.
 */
public class PaymentResponseUpiSdkFragment extends Fragment implements UpiAppCallback, WebViewListener, OnBackButtonListener {
    /**
     * Static, so every instance shares it. It stays 0 until startUpiIntentTimer runs and is read
     * only by the cancel branch of onActivityResult.
     */
    public static long upiIntentTime = 0;
    public ArrayList upiApps;
    /**
     * Exists only in the collect and generic flows. Its ready flag follows the lifecycle (true in
     * onResume, false in onPause, onStop and onDestroy) and decides whether a socket result runs
     * at once or waits as pendingAction.
     */
    public UpiPaymentHandler payuJsInterface;
    /**
     * Created only by the collect and generic flows, and shown there only when no custom progress
     * view is configured.
     */
    public PayUProgressDialog progressDialog;
    /**
     * Built in onBackButtonClicked and dismissed in onDestroyView so it does not outlive the view.
     */
    public AlertDialog backDialog;
    public WebView webView;

    /**
     * Built in onResponse: installed apps that the server also lists come first and carry the
     * server's label, followed by the remaining installed apps.
     */
    public ArrayList matchedApps;

    public String payuPostData;
    /**
     * Lowercased before the switch in onViewCreated, so "INTENT" and "intent" select the same
     * flow.
     */
    public String paymentType;
    public PayUAnalytics analytics;
    public SocketPaymentResponse socketResponse;
    public UpiConfig upiConfig;
    /**
     * Set true once the package list dialog has been shown and saved in onSaveInstanceState. When
     * it is true and a response was saved, onViewCreated only rebuilds the handler, and onResponse
     * returns before showing the dialog again.
     */
    public Boolean isUpiAppAlreadyOpened = false;
    /**
     * The last PaymentRequestData passed to onResponse, stored even when it fails validation. Its
     * socket settings decide between socket and HTTP verification.
     */
    public PaymentRequestData paymentResponse;
    /**
     * Starts empty and becomes "response_from_psp" once a PSP app reports a non-success status.
     * The HTTP verification path sends it as the source.
     */
    public String lastResponseSource = "";
    /**
     * The result code of the last request-101 result. onDialogCancelled sends a cancel only when
     * this is not RESULT_OK, and its initial 0 counts as not OK.
     */
    public int lastResultCode = 0;
    /**
     * Set only on the fresh path of onViewCreated from paymentType. It stays null when the handler
     * is restored after recreation, and it drives both the dispatch in onResponse and the
     * analytics keys.
     */
    public PaymentOption paymentOption;
    /**
     * This is shared by all instances. It holds the collect return URL or the last returnUrl from
     * onResponse.
     */
    public static String returnUrl;
    /**
     * Every use outside onViewCreated and the generic-intent try block checks it for null and logs
     * a "payment_handler_null" entry instead of calling it.
     */
    public UpiIntentHandler paymentHandler;
    /**
     * Created lazily by startPspFlow and then reused for later polling starts.
     */
    public PollingController pollingController;

    // Records when the UPI intent was launched
    public static void startUpiIntentTimer() {
        PaymentResponseUpiSdkFragment.upiIntentTime = System.currentTimeMillis();
    }

    /**
     * The bundle becomes the arguments that onViewCreated reads. It needs "upiConfig", and the
     * generic flow also reads "postdata_collect" and "returnUrl".
     */
    public static PaymentResponseUpiSdkFragment newInstance(Bundle bundle) {
        PaymentResponseUpiSdkFragment f = new PaymentResponseUpiSdkFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Only the exact lowercase string "success" counts as success. Any other value, "SUCCESS"
     * included, goes to onPaymentFailure. With no callback registered, only a log line is written.
     */
    private void notifyPaymentResult(String paymentStatus, String paymentData) {
        if (paymentStatus.equals("success")) {
            if (UpiSdkHolder.instance.upiCallback != null) {
                logAnalytics("socket_trxn_status_upi_sdk", "success_transaction");
                UpiSdkHolder.instance.upiCallback.onPaymentSuccess(paymentData, null);
            } else {
                PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Upi callback class should not be null onPaymentSuccess");
            }
        } else {
            if (UpiSdkHolder.instance.upiCallback != null) {
                logAnalytics("socket_trxn_status_upi_sdk", "failure_transaction");
                UpiSdkHolder.instance.upiCallback.onPaymentFailure(paymentData, null);
            } else {
                PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Upi callback class should not be null onPaymentFailure");
            }
        }
        // onBackApprove follows both the success and the failure notification whenever a callback
        // is present.
        if (UpiSdkHolder.instance.upiCallback != null) {
            UpiSdkHolder.instance.upiCallback.onBackApprove();
        }
    }

    // PSP package launched as new task — delegate to PollingController
    private void startPspFlow() {
        logAnalytics("pspAsNewTask", "PSP app launched as new task");
        // Built only once, and only when a payment response and a host activity exist. Without a
        // response, this call does nothing beyond the analytics entry.
        if (pollingController == null && paymentResponse != null && getActivity() != null) {
            pollingController = new PollingController(
                    getActivity(),
                    paymentResponse,
                    upiConfig,
                    analytics,
                    paymentHandler,
                    new FragmentCallbackAdapter(this)
            );
        }
        if (pollingController != null) {
            pollingController.startPolling();
        }
    }

    /**
     * Posts form data to a URL in the collect WebView. getBytes uses the platform default charset.
     * If the view was never inflated, only the log lines run.
     */
    public final void postToWebView(String upiPostUrl, String webPostData) {
        // Load the collect page in the web view
        PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "URL web " + upiPostUrl);
        PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Postdata web " + webPostData);
        if (webView != null) {
            // Widens the host window to full screen and reveals the WebView, which the flow setup
            // hid until a page is posted.
            getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setVisibility(View.VISIBLE);
            logAnalytics("upiCollect_postUrlWebView", upiPostUrl);
            webView.postUrl(upiPostUrl, webPostData.getBytes());
        }
    }

    /**
     * The error code is always 1002 with a fixed message. errorInfo goes only into the analytics
     * entry, which lets the different failure points be told apart.
     */
    public final void reportMerchantInfoError(String errorInfo) {
        PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + " Err 1002");
        logAnalytics("MERCHANT_INFO_NOT_PRESENT", "ErrorDetails_" + errorInfo + "_|_ErrorCode: 1002");
        if (UpiSdkHolder.instance.upiCallback != null) {
            UpiSdkHolder.instance.upiCallback.onUpiErrorReceived(1002, "MERCHANT_INFO_NOT_PRESENT");
        }
    }

    /**
     * The fragment does no work when this callback fires.
     */
    @Override
    public void onPaymentFinished() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View upiView = inflater.inflate(R.layout.fragmen_payment_response, container, false);
        // wvCollect is the WebView that the collect and generic flows configure and post into.
        webView = upiView.findViewById(R.id.wvCollect);
        return upiView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments no flow starts, and only the focus and back-key setup at the end of
        // this method runs.
        Bundle extras = getArguments();
        if (extras != null) {
            upiConfig = extras.getParcelable("upiConfig");
            // Screen protection follows the config's setting and is switched off again in
            // onDestroyView.
            PayUUpiUtil.updateLayoutSecurity(requireActivity(), upiConfig != null && upiConfig.isProtectedScreen(requireActivity().getApplicationContext()));
            SocketHandler.getInstance().onActivityCreated(getActivity(), new SocketEventForwarder(this));

            /**
             * If activity is recreated, state needs to be restored
             */
            if (null != savedInstanceState) {
                logAnalytics("payu_upi_lifecycle_state", "Fragment : saved instance is not null");
                // Each saved key is checked on its own. A saved upiConfig replaces the one taken
                // from the arguments just above.
                if (null != savedInstanceState.get("is_upi_app_already_opened")) {
                    isUpiAppAlreadyOpened = savedInstanceState.getBoolean("is_upi_app_already_opened");
                }
                if (null != savedInstanceState.get("upiConfig")) {
                    upiConfig = savedInstanceState.getParcelable("upiConfig");
                }
                if (null != savedInstanceState.get("payment_response")) {
                    paymentResponse = savedInstanceState.getParcelable("payment_response");
                }
            }

            if (upiConfig != null) {
                payuPostData = upiConfig.getPayuPostData();
                paymentType = upiConfig.getPaymentType();
                // Copies the holder's custom progress view into the config, where onSocketCreated
                // later reads it.
                upiConfig.setProgressDialogCustomView(UpiSdkHolder.instance.progressDialogCustomView);

                analytics = PayUAnalyticsProvider.getAnalytics(getContext());
                logAnalytics("payment_option", paymentType.toLowerCase());
                // Both a previous app launch and a saved response are needed to restore. Otherwise
                // the switch below runs, even when isUpiAppAlreadyOpened is true.
                if (isUpiAppAlreadyOpened && null != paymentResponse) {
                    /**
                     * If activity is recreated, paymentHandler needs to be re-created
                     */
                    logAnalytics("payu_upi_lifecycle_state", "Fragment : restoring payment handler");
                    payuPostData = upiConfig.getPayuPostData();
                    // The return URL is kept in the holder so other code can still see it after
                    // recreation.
                    if (!TextUtils.isEmpty(paymentResponse.returnUrl)) {
                        UpiSdkHolder.instance.returnUrl = paymentResponse.returnUrl;
                    }
                    // The token, when present, picks the handler constructor that takes it. In
                    // both cases this fragment is passed in as the handler's callback.
                    if (!TextUtils.isEmpty(paymentResponse.token)) {
                        paymentHandler = new UpiIntentHandler(requireActivity(), payuPostData, paymentResponse.token, this, new NoOpFragmentListener());
                    } else {
                        paymentHandler = new UpiIntentHandler(requireActivity(), payuPostData, this, new NoOpFragmentListener());
                    }
                    logAnalytics("payu_upi_lifecycle_state", "Fragment : payment Handler restored");
                } else {
                    // Handle payment flow based on payment type
                    logAnalytics("payu_upi_lifecycle_state", "Fragment : handlePaymentFlow triggered");

                    // A payment type not listed here matches no case, so no flow starts and no
                    // handler is created.
                    switch (paymentType.toLowerCase()) {
                        case "intent":
                        case "inttpv":
                            // UPI Intent Flow
                            if (paymentType.equalsIgnoreCase("inttpv")) {
                                paymentOption = PaymentOption.UPI_INTENT_TPV;
                            } else {
                                paymentOption = PaymentOption.UPI_INTENT;
                            }
                        
                            // The specific app's package name, which may be null or empty, is
                            // handed to the utility before the handler is built.
                            PayUUpiUtil.setUpiPackageName(upiConfig.getPackageNameForSpecificApp());
                        
                            // Initialize payment handler for intent flow
                            if (null != paymentResponse && null != paymentResponse.token) {
                                paymentHandler = new UpiIntentHandler(requireActivity(), payuPostData, paymentResponse.token, this, new NoOpFragmentListener());
                            }
                            // Start intent flow
                            if (!isUpiAppAlreadyOpened) {
                                paymentHandler = new UpiIntentHandler(requireActivity(), payuPostData, this, new NoOpFragmentListener());
                                upiApps = new ArrayList();
                                Intent upiIntent = new Intent();
                                upiIntent.setData(Uri.parse("upi://pay?"));
                                List<ResolveInfo> installedUpiApps = getContext().getPackageManager().queryIntentActivities(upiIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                // A package that disappears between the query and the lookup
                                // throws NameNotFoundException. It is logged and skipped, so the
                                // rest of the list is still built.
                                for (ResolveInfo upiApp : installedUpiApps) {
                                    try {
                                        PayULogger.log("UPI Installed App....... " + upiApp.activityInfo.packageName);
                                        ApplicationInfo applicationInfo;
                                        PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(upiApp.activityInfo.packageName, 0);
                                        applicationInfo = packageInfo.applicationInfo;
                                        String name = (String) getContext().getPackageManager().getApplicationLabel(applicationInfo);
                                        upiApps.add(new AppInfo(name, packageInfo.packageName));
                                    } catch (PackageManager.NameNotFoundException e) {

                                        PayULogger.log("UPI Installed App....... " + "PackageManager.NameNotFoundException");
                                    }
                                }

                                if (null != paymentOption && paymentOption.getAnalyticsKey() != null) {
                                    logAnalytics(paymentOption.getAnalyticsKey().toLowerCase(), paymentOption.getAnalyticsKey().toLowerCase() + "_launched");
                                }
                                // The handler was built with this fragment as its callback, and
                                // the list gathered above is what onResponse later matches
                                // against.
                                paymentHandler.initiatePayment();
                            } else {
                                if (null != paymentOption && paymentOption.getAnalyticsKey() != null) {
                                    logAnalytics(paymentOption.getAnalyticsKey().toLowerCase(), paymentOption.getAnalyticsKey().toLowerCase() + "_upi_app_already_open");
                                }
                            }
                            break;

                        case "upi":
                        case "teztpv":
                        case "upitpv":
                        case "tezomni":
                            // UPI Collect Flow - Setup WebView
                            payuJsInterface = new UpiPaymentHandler(getActivity(), analytics, upiConfig, this);
                            if (webView != null) {
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.addJavascriptInterface(payuJsInterface, "PayU");
                                webView.setVisibility(View.GONE);
                                webView.setWebViewClient(new FragmentPaymentWebViewClient(this));
                            }

                            // Set Payment Option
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
                            PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "PostDataUpiSdk " + payuPostData);
                            // An existing dialog is reused. With a custom view configured, the
                            // dialog is created and made non-cancelable but not shown here.
                            if (progressDialog == null) {
                                progressDialog = new PayUProgressDialog(getContext(), UpiSdkHolder.instance.progressDialogCustomView);
                            }
                            progressDialog.setCancelable(false);
                            if (null == UpiSdkHolder.instance.progressDialogCustomView) {
                                progressDialog.setPayUDialogSettings(getContext());
                                progressDialog.show();
                            }

                            // The config's post URL is used with payuPostData. The "teztpv_"
                            // analytics keys are written for all four collect types whenever the
                            // option has an analytics key.
                            String url = upiConfig.getPostUrl();
                            if (null != paymentOption && paymentOption.getAnalyticsKey() != null) {
                                logAnalytics(paymentOption.getAnalyticsKey().toLowerCase(), paymentOption.getAnalyticsKey().toLowerCase() + "_launched");
                                logAnalytics("teztpv_url", url);
                                logAnalytics("teztpv_post_data", upiConfig.getPayuPostData());
                            }
                            postToWebView(url, payuPostData);
                            break;

                        case "upi_generic":
                            // Generic UPI Flow
                            Upi.isRecreating = true;
                            payuJsInterface = new UpiPaymentHandler(getActivity(), analytics, upiConfig, this);
                            if (webView != null) {
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.addJavascriptInterface(payuJsInterface, "PayU");
                                webView.setVisibility(View.GONE);
                                webView.setWebViewClient(new FragmentPaymentWebViewClient(this));
                            }
                            if (progressDialog == null) {
                                progressDialog = new PayUProgressDialog(getContext(), UpiSdkHolder.instance.progressDialogCustomView);
                            }
                            progressDialog.setCancelable(false);
                            if (null == UpiSdkHolder.instance.progressDialogCustomView) {
                                progressDialog.setPayUDialogSettings(getContext());
                                progressDialog.show();
                            }

                            paymentOption = PaymentOption.UPI_COLLECT_GENERIC;
                            PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Payment Started for UpiCollect >>> " + paymentOption.getPackageName());

                            // Both extras must be present. Otherwise only a launch_error entry is
                            // logged and nothing is posted.
                            if (null != extras && null != extras.getString("postdata_collect") && null != extras.getString("returnUrl")) {
                                String webPostData = extras.getString("postdata_collect");
                                // returnUrl is static, so all instances share it. onResponse also
                                // overwrites it with the response's returnUrl.
                                returnUrl = extras.getString("returnUrl");
                                if (null != paymentOption && paymentOption.getAnalyticsKey() != null) {
                                    logAnalytics(paymentOption.getAnalyticsKey().toLowerCase(), paymentOption.getAnalyticsKey().toLowerCase() + "_launched");
                                    logAnalytics("upi_generic_url", returnUrl);
                                    logAnalytics("upi_generic_postdata", webPostData);
                                }
                                postToWebView(returnUrl, webPostData);
                            } else {
                                if (null != paymentOption && paymentOption.getAnalyticsKey() != null) {
                                    logAnalytics(paymentOption.getAnalyticsKey().toLowerCase(), paymentOption.getAnalyticsKey().toLowerCase() + "_launch_error");
                                }
                            }
                            break;
                    }
                }
            }
        }
        // The root view must be focusable and hold focus so that FragmentBackKeyListener receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new FragmentBackKeyListener(this));

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        logAnalytics("payu_upi_lifecycle_state", "Fragment : onViewStateRestored");
        // Runs after onViewCreated and reads the three keys without checking for each one, so a
        // missing key sets its field to null or false.
        if (null != savedInstanceState) {
            logAnalytics("payu_upi_lifecycle_state", "Fragment : onViewStateRestored bundle is not null");
            upiConfig = savedInstanceState.getParcelable("upiConfig");
            paymentResponse = savedInstanceState.getParcelable("payment_response");
            isUpiAppAlreadyOpened = savedInstanceState.getBoolean("is_upi_app_already_opened");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != paymentOption && paymentOption.getAnalyticsKey() != null) {
            // The analytics key has a trailing space appended, and the entry records the raw
            // result code and intent.
            logAnalytics(paymentOption.getAnalyticsKey().toLowerCase() + " ", "ResultCode" + resultCode + "_|_data_" + data);
        }
        // Only request code 101 is handled. Results with any other code are only logged above.
        if (requestCode == 101) {
            PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Result code " + resultCode + " Data  " + data);
            lastResultCode = resultCode;
            String response = null;
            if (data != null && data.hasExtra("response")) {
                response = data.getStringExtra("response");
            }
            // RESULT_OK with data covers every answer the PSP app returns. Anything else,
            // including RESULT_OK with no data, is treated as a cancel further down.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // We hit this block when the PSP app exit was due to either cancel,failure, pending or success.
                // We just send the result to SDK and it's upto the SDK to perform the further actions.
                String lastPaymentStatus = null;
                // The "Status" extra wins. Otherwise the "Status" key is parsed from the response
                // query string; for example "a=b&Status=FAILURE" yields "FAILURE".
                if (data.hasExtra("Status")) {
                    lastPaymentStatus = data.getStringExtra("Status");
                } else if (data.hasExtra("response")) {
                    lastPaymentStatus = UpiUtil.parseQueryString(data.getStringExtra("response")).get("Status");
                }
                if (null != paymentOption && paymentOption.getAnalyticsKey() != null) {
                    logAnalytics(paymentOption.getAnalyticsKey().toLowerCase() + " _payment_app_response", "Status_" + lastPaymentStatus + "_|_payment_app_response_" + response);
                }

                // A status that is present and is neither SUCCESS nor SUBMITTED (ignoring case) is
                // sent at once as FAILURE. A missing status, SUCCESS or SUBMITTED goes to socket
                // or HTTP verification instead.
                if (null != lastPaymentStatus && !lastPaymentStatus.equalsIgnoreCase("SUCCESS") && !lastPaymentStatus.equalsIgnoreCase("SUBMITTED")) {
                    PayULogger.log("Payment App response " + lastPaymentStatus);

                    lastResponseSource = "response_from_psp";

                    if (paymentHandler != null) {
                        paymentHandler.sendTxnStatus("FAILURE", "response_from_psp");
                    } else {
                        logAnalytics("payment_handler_null", "skipping verifyPayment on success path");
                    }

                } else {

                    // The local status is replaced with FAILURE before verification, whatever the
                    // PSP app reported.
                    lastPaymentStatus = "FAILURE";
                    PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Return " + lastPaymentStatus);

                    // See if we can use the socket flow
                    logAnalytics("upi_socket", "push_enabled");

                    // The socket is used only when upiPushDisabled is exactly "0". A null or any
                    // other value falls back to HTTP verification.
                    if (paymentResponse != null && paymentResponse.socketPaymentResponse != null && paymentResponse.socketPaymentResponse.getUpiPushDisabled() != null && paymentResponse.socketPaymentResponse.getUpiPushDisabled().equals("0")) {

                        logAnalytics("verify_type", "socket");

                        // Since the socket will be created at this point of the flow, we are instantiation a new object to store and pass the data
                        socketResponse = new SocketPaymentResponse();
                        if (paymentResponse != null) {
                            socketResponse.setReferenceId(paymentResponse.referenceId);

                            if (null != upiConfig && upiConfig.getTransactionID() != null) {
                                socketResponse.setTxnId(upiConfig.getTransactionID());
                            }

                            socketResponse.setUpiPushDisabled(paymentResponse.socketPaymentResponse.getUpiPushDisabled());
                            socketResponse.setUpiServicePollInterval(paymentResponse.socketPaymentResponse.getUpiServicePollInterval());
                            socketResponse.setSdkUpiPushExpiry(paymentResponse.socketPaymentResponse.getSdkUpiPushExpiry());
                            socketResponse.setSdkUpiVerificationInterval(paymentResponse.socketPaymentResponse.getSdkUpiVerificationInterval());
                            socketResponse.setPushServiceUrl(paymentResponse.socketPaymentResponse.getPushServiceUrl());
                        }


                        // Create the socket
                        if (socketResponse != null && socketResponse.getTxnId() != null) {
                            SocketHandler.getInstance().createSocket(socketResponse,
                                    requireActivity(),
                                    new SocketEventForwarder(this));
                        }
                    } else {
                        logAnalytics("long_polling_from", "verify_using_http");
                        if (paymentHandler != null) {
                            // lastResponseSource is still empty here unless an earlier result on
                            // this instance set it to "response_from_psp".
                            paymentHandler.sendTxnStatus(lastPaymentStatus, lastResponseSource);
                        } else {
                            logAnalytics("payment_handler_null", "skipping verifyPayment on makeDecisionForSocketAndHttp path");
                        }
                    }
                }
            } else {

                // We hit this block when user has cancelled the transaction from PSP app and came back to the SDK.
                logAnalytics("cancel", "Customer cancelled on PSP App_&_requestCode_" + resultCode);
                PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Cancel return");
                if (paymentHandler != null) {
                    // upiIntentTime is static and set by startUpiIntentTimer when the intent goes
                    // out. Example: launched at 10,000 ms and returned at 10,300 ms gives 300,
                    // which is not over 500, so polling starts. Returned at 10,700 ms gives 700,
                    // which is verified as a cancel. Exactly 500 still counts as a new-task
                    // launch. If the timer was never started the value is 0, so the gap is huge
                    // and the cancel path runs.
                    // A return within 500 ms means the PSP app was launched as a new task
                    if (System.currentTimeMillis() - upiIntentTime > 500L) {
                        paymentHandler.sendTxnStatus("cancel", "Customer cancelled on PSP App");
                    } else {
                        startPspFlow();
                    }
                } else {
                    logAnalytics("payment_handler_null", "skipping verifyPayment on cancel path");
                }
            }
        }
    }


    /**
     * Validates the server's answer and then launches the next step for the current paymentOption.
     * TEZ launches a fixed package. The intent options open a browser chooser, a configured app or
     * the package list dialog. Any other option reports error 1002 "invalid_response".
     */
    @Override
    public void onResponse(PaymentRequestData paymentRequestData) {
        paymentResponse = paymentRequestData;

        if (null == paymentRequestData) {
            reportMerchantInfoError("paymentResponse_null");
            return;
        }

        // returnUrl, txnId and referenceId must all be non-empty before any app is launched.
        // paymentResponse is stored above even when this check fails.
        boolean merchantInfoPresent = !TextUtils.isEmpty(paymentRequestData.returnUrl) && !TextUtils.isEmpty(paymentRequestData.txnId) && !TextUtils.isEmpty(paymentRequestData.referenceId);
        if (!merchantInfoPresent) {
            // With status 0 and an encoded response, the decoded text is passed to
            // onPaymentFailure as is. Malformed Base64 throws IllegalArgumentException, leaves the
            // result null and reports error 1002 instead.
            if (paymentRequestData.status == 0 && !TextUtils.isEmpty(paymentRequestData.result)) {
                String base64Response = null;
                try {
                    base64Response = new String(Base64.decode(paymentRequestData.result, Base64.DEFAULT));
                } catch (IllegalArgumentException ignored) {
                }

                if (base64Response != null) {
                    if (UpiSdkHolder.instance.upiCallback != null) {
                        UpiSdkHolder.instance.upiCallback.onPaymentFailure(base64Response, null);
                    }
                } else {
                    reportMerchantInfoError("base64Response_null");
                }
            } else {
                reportMerchantInfoError("paymentStatus_zero_&_paymentResult_blank");
            }
            return;
        }
        // paymentOption comes from onViewCreated. The collect and generic options, and a null
        // option after recreation, reach the final else branch.
        if (paymentOption == PaymentOption.TEZ) {
            String tezPackageName = "com.google.android.apps.nbu.paisa.user";
            if (paymentHandler != null) {
                paymentHandler.launchIntentForPackageFromFragment(tezPackageName, this);
            } else {
                logAnalytics("payment_handler_null", "skipping makePayment for TEZ flow");
            }
        } else if (paymentOption == PaymentOption.UPI_INTENT || paymentOption == PaymentOption.UPI_INTENT_TPV) {
            if (isUpiAppAlreadyOpened) {
                // The package list was already shown, so it is not opened again
                logAnalytics("activity", "activity_finished");
                return;
            }
            // The browser chooser is tried only while the activity is alive and the config asks
            // for a generic intent. A null handler throws inside the try and ends in the logging
            // branch of the catch.
            if (!requireActivity().isDestroyed() && !requireActivity().isFinishing() && upiConfig.isGenericIntent()) {
                try {
                    paymentHandler.launchBrowserChooser(this);
                } catch (Exception e) {
                    if (paymentHandler != null) {
                        logAnalytics("generic_intent", "No Upi apps present and collect disabled.");
                        paymentHandler.sendTxnStatus("failure", "No Upi apps present and collect disabled.");
                    } else {
                        logAnalytics("socket_trxn_status_upi_sdk", "No Upi apps present and collect disabled.");
                        PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Upi callback class should not be null onPaymentFailure");
                    }
                }
            } else {
                // A configured app skips the dialog and is launched directly with its installed
                // version name.
                if (null != upiConfig.getPackageNameForSpecificApp() && upiConfig.getPackageNameForSpecificApp().length() > 0) {
                    String packageNameForSpecificApp = upiConfig.getPackageNameForSpecificApp();
                    onAppSelected(packageNameForSpecificApp, UpiUtil.getPackageVersionName(getContext(), packageNameForSpecificApp));
                } else {
                    // This overwrites the static returnUrl that every instance shares.
                    returnUrl = paymentRequestData.returnUrl;
                    matchedApps = new ArrayList();
                    // For each server app, installed entries equal to it by AppInfo.equals move
                    // into matchedApps with the server label. With server [A, C] and installed [B,
                    // C, A], matchedApps becomes [A, C], upiApps is left with [B], and the append
                    // gives [A, C, B].
                    if (paymentRequestData.apps != null && paymentRequestData.apps.size() > 0) {
                        for (AppInfo appInfo : (List<AppInfo>) paymentRequestData.apps) {
                            for (Iterator it = upiApps.iterator(); it.hasNext(); ) {
                                AppInfo installedApp = (AppInfo) it.next();

                                if (installedApp.equals(appInfo)) {
                                    installedApp.label = appInfo.label;
                                    matchedApps.add(installedApp);
                                    // Removal goes through the iterator so the scan can continue
                                    // without a ConcurrentModificationException, and a matched app
                                    // is not appended a second time.
                                    it.remove();
                                }
                            }
                        }
                    }
                    if (matchedApps != null && upiApps != null)
                        matchedApps.addAll(upiApps);
                    // The dialog receives the ordered list, the config and the response. Its
                    // static callback is set to this fragment, and setRetainInstance keeps the
                    // dialog across configuration changes.
                    PackageListDialogFragment packageListDialog = new PackageListDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("list", matchedApps);
                    bundle.putParcelable("cb_config", upiConfig);
                    bundle.putParcelable("paymentResponse", paymentRequestData);
                    packageListDialog.setArguments(bundle);
                    PackageListDialogFragment.callback = this;
                    packageListDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.UpiSdkFullScreenDialogStyle);
                    packageListDialog.setRetainInstance(true);
                    packageListDialog.show(getActivity().getSupportFragmentManager(), "packageList");
                    // Setting the flag after showing the dialog stops a later onResponse from
                    // opening it again, and lets a recreated fragment take the restore path.
                    isUpiAppAlreadyOpened = true;
                    logAnalytics("_payment_app", "show_PackageListDialog");
                }
            }
        } else {
            reportMerchantInfoError("invalid_response");
        }
    }

    @Override
    public void onAppSelected(String packageName, String versionName) {
        if (null != upiConfig && null != paymentOption && paymentOption.getAnalyticsKey() != null) {
            logAnalytics(paymentOption.getAnalyticsKey().toLowerCase() + "_payment_app", "packageName_" + packageName + "_version_name_" + versionName);
        }
        // Sending package to the payment handler for starting the UPI transaction
        if (paymentHandler != null) {
            paymentHandler.launchIntentForPackageFromFragment(packageName, this);
        } else {
            logAnalytics("payment_handler_null", "skipping makePayment in onAppSelected");
        }
    }

    @Override
    public void onDialogCancelled(boolean isValidPaymentMethodPresent, String cancelReason) {
        if (isValidPaymentMethodPresent) {
            if (lastResultCode != Activity.RESULT_OK) {
                if (paymentHandler != null) {
                    paymentHandler.sendTxnStatus("cancel", cancelReason);
                } else {
                    logAnalytics("payment_handler_null", "skipping verifyPayment in onDialogCancelled cancel");
                }
            }
            if (null != upiConfig && null != paymentOption && paymentOption.getAnalyticsKey() != null) {
                logAnalytics(paymentOption.getAnalyticsKey().toLowerCase(), "back_button_cancel_statusCode: " + lastResultCode + " | cancelReason: " + cancelReason);
            }
        } else {
            if (null != upiConfig && null != paymentOption && paymentOption.getAnalyticsKey() != null) {
                logAnalytics(paymentOption.getAnalyticsKey().toLowerCase(), "No Upi apps present and collect disabled.");
            }

            if (paymentHandler != null) {
                paymentHandler.sendTxnStatus("failure", "No Upi apps present and collect disabled.");
            } else {
                logAnalytics("payment_handler_null", "skipping verifyPayment in onDialogCancelled no upi apps");
            }
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "OnDestroy ");

        SocketHandler.getInstance().onActivityDestroyed(getActivity());
        if (paymentHandler != null) {
            if (paymentHandler.progressDialog != null && paymentHandler.progressDialog.isShowing()) {
                paymentHandler.progressDialog.dismiss();
                paymentHandler.progressDialog = null;
            }

            paymentHandler.activity = null;
        }
        if (backDialog != null) backDialog.dismiss();

        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Is recreating " + Upi.isRecreating);
        if (!Upi.isRecreating) {
            if (UpiSdkHolder.instance.upiCallback != null) {
                UpiSdkHolder.instance.upiCallback.onPaymentTerminate();
            }
        } else {
            Upi.isRecreating = false;
        }
        // Removes the screen protection that onViewCreated applied.
        PayUUpiUtil.updateLayoutSecurity(requireActivity(), false);
    }

    @Override
    public void onBackButtonClicked() {
        BackButtonApproveListener okListener = new BackButtonApproveListener(this);
        AlertDialog.Builder finishTransactionDialog = UpiUtil.buildOkCancelDialog(getActivity(), okListener, getString(R.string.do_you_really_want_to_cancel_the_transaction));
        if (UpiSdkHolder.instance.upiCallback != null) {
            UpiSdkHolder.instance.upiCallback.onBackButton(finishTransactionDialog);
            backDialog = finishTransactionDialog.create();
            backDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (payuJsInterface != null) {
            payuJsInterface.ready = true;

            if (payuJsInterface.pendingAction != null && payuJsInterface.ready) {
                payuJsInterface.pendingAction.run();
                payuJsInterface.pendingAction = null;
            }
        }
    }

    /**
     * Wraps the result in a PendingAction. With no bridge it runs at once. With a bridge that is
     * ready it also runs at once; otherwise it waits in pendingAction, replacing any earlier
     * pending result, until onResume runs it.
     */
    public void getSocketResult(String merchantResponse, String payuResponse, String resultType, boolean isLongPooling) {
        PendingAction actionToExecute = () -> notifyPaymentResult(resultType, payuResponse);
        if (null != payuJsInterface) {
            payuJsInterface.pendingAction = actionToExecute;
            if (actionToExecute != null && payuJsInterface.ready) {
                payuJsInterface.pendingAction.run();
                payuJsInterface.pendingAction = null;
            }
        } else {
            actionToExecute.run();
        }
    }

    /**
     * A failure to create the socket becomes a "cancel" verification through the handler. Any
     * other issue code is passed to the callback as a UPI error with its message.
     */
    public void errorReceived(int issueCode, String errorMessage) {
        PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Error Received " + errorMessage);

        logAnalytics("socket_cancel", "technical_error_&_error_message: " + errorMessage);

        if (issueCode == UpiConstant.SOCKET_NOT_CREATED) {
            //call cancel to SDK
            if (paymentHandler != null) {
                paymentHandler.sendTxnStatus("cancel", "Technical Error");
            }
        } else {
            if (UpiSdkHolder.instance.upiCallback != null) {
                UpiSdkHolder.instance.upiCallback.onUpiErrorReceived(issueCode, errorMessage);
            } else {
                PayULogger.log("Class Name: " + this.getClass().getCanonicalName() + "Upi callback class should not be null onPaymentSuccess");
            }
        }

    }

    /**
     * Treated as a cancel with a valid payment method present, so the cancel is sent only when the
     * last PSP result code was not RESULT_OK.
     */
    public void transactionCancelled() {
        onDialogCancelled(true, "Customer cancelled on PSP App");
    }

    /**
     * Starts socket events keyed by the config's merchant key and transaction id. upiConfig must
     * be set by this point.
     */
    public void onSocketCreated() {
        SocketHandler.getInstance().startSocketEvents(
                upiConfig.getMerchantKey(),
                upiConfig.getTransactionID(),
                new SocketEventForwarder(this),
                upiConfig.getProgressDialogCustomView());
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        logAnalytics("payu_upi_lifecycle_state", "Fragment : onSaveInstanceState outState storing values");
        outState.putParcelable("upiConfig", upiConfig);
        outState.putParcelable("payment_response", paymentResponse);
        outState.putBoolean("is_upi_app_already_opened", isUpiAppAlreadyOpened);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (payuJsInterface != null) payuJsInterface.ready = false;

        SocketHandler.getInstance().onActivityPaused(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();

        if (payuJsInterface != null) payuJsInterface.ready = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (payuJsInterface != null) payuJsInterface.ready = false;
    }

    /**
     * Runs PostPayTxnRunnable on a new thread at maximum priority, off the main thread.
     */
    public void postToPaytxn() {
        Thread thread = new Thread(new PostPayTxnRunnable(this));
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }


    /**
     * Obtains the analytics instance lazily. An entry is logged only when upiConfig exists,
     * because it supplies the merchant key and transaction id. Any exception, such as
     * requireContext on a detached fragment, is caught and written to the debug log, so logging
     * never interrupts the payment flow.
     */
    public final void logAnalytics(String key, String logData) {
        try {
            if (analytics == null) {
                analytics = PayUAnalyticsProvider.getAnalytics(requireContext());
            }
            if (upiConfig != null) {
                analytics.log(UpiUtil.buildAnalyticsJson(getContext(), key, logData, upiConfig.getMerchantKey(), upiConfig.getTransactionID()));
            } else {
                Log.d("analyticsLogging", "analyticsLogging analytics" + (analytics != null) + " upiConfig " + (upiConfig != null));
            }
        } catch (Exception e) {
            Log.d("analyticsLogging", "Class Name:" + "getTransactionID " + key + " " + logData + e.getMessage());
        }
    }


}
