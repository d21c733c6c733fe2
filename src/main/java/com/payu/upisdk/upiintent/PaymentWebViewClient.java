/*
 * Watches the UPI collect WebView and reports each page start, page finish and load error to the
 * activity's analytics log, using a fixed event name as the key and the URL as the value. Each
 * override first calls the WebViewClient default, so the built-in handling stays in place and only
 * logging is added.
 */
package com.payu.upisdk.upiintent;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * {@link WebViewClient} for the UPI collect page that logs page and error events
 * to {@link PaymentResponseUpiSdkActivity}.
 */
public final class PaymentWebViewClient extends WebViewClient {
  public final PaymentResponseUpiSdkActivity activity;

  public PaymentWebViewClient(PaymentResponseUpiSdkActivity activity) {
    this.activity = activity;
  }

  @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    activity.logAnalytics("upiCollect_onPageStarted", url);
  }

  @Override public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    activity.logAnalytics("upiCollect_onPageFinished", url);
    // A finished page ends the loading phase, so the activity's progress dialog is dismissed here.
    // The error callbacks below do not dismiss it.
    PaymentResponseUpiSdkActivity.dismissProgressDialog(activity);
  }

  @Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    super.onReceivedHttpError(view, request, errorResponse);
    activity.logAnalytics("upiCollect_onReceivedHttpError", request.getUrl().toString());
  }

  @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(view, request, error);
    activity.logAnalytics("upiCollect_onReceivedError", request.getUrl().toString());
  }

  @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    super.onReceivedSslError(view, handler, error);
    // This event takes its URL from the SslError, since no request object is passed. The super
    // call keeps WebViewClient's default handling of the error.
    activity.logAnalytics("upiCollect_onReceivedSslError", error.getUrl());
  }
}
