/*
 * Watches the fragment's payment WebView and sends each page start, page finish, HTTP error, load
 * error and SSL error to the fragment's analytics with the URL involved. The first finished page
 * also closes the fragment's progress dialog. Every history update refocuses the view and installs
 * a back key listener built around this client.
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

public final class FragmentPaymentWebViewClient extends WebViewClient {

  /**
   * The Fragment.
   */
  public final PaymentResponseUpiSdkFragment fragment;

  /**
   * Constructor Initialised PaymentResponseUpiSdkFragment.
   * @param fragment PaymentResponseUpiSdkFragment
   */
  public FragmentPaymentWebViewClient(PaymentResponseUpiSdkFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
    super.onPageStarted(webView, url, favicon);

    fragment.logAnalytics("upiCollect_onPageStarted", url);
  }

  @Override
  public final void onPageFinished(WebView webView, String url) {
    super.onPageFinished(webView, url);

    fragment.logAnalytics("upiCollect_onPageFinished", url);
    // The dialog is dismissed and cleared once, so later page finishes skip it; a dialog that is
    // not showing is left in place.
    if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
      fragment.progressDialog.dismiss();
      fragment.progressDialog = null;
    }
  }

  @Override
  public final void onReceivedHttpError(
      WebView view,
      WebResourceRequest request,
      WebResourceResponse errorResponse) {

    super.onReceivedHttpError(view, request, errorResponse);

    // Without a request or a URL nothing is logged, though the base call above has already run.
    if (request != null && request.getUrl() != null) {
      fragment.logAnalytics("upiCollect_onReceivedHttpError", request.getUrl().toString());
    }
  }

  @Override
  public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(view, request, error);
    if (request != null && request.getUrl() != null) {
      fragment.logAnalytics("upiCollect_onReceivedError", request.getUrl().toString());
    }
  }

  @Override
  public final void onReceivedSslError(
      WebView view, SslErrorHandler handler, SslError error) {

    // The base implementation cancels the load; this override only adds the log entry.
    super.onReceivedSslError(view, handler, error);

    if (error != null && error.getUrl() != null) {
      fragment.logAnalytics("upiCollect_onReceivedSslError", error.getUrl());
    }
  }

  @Override
  public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    // Focus in touch mode lets the view receive key events, and each update sets a new listener
    // that replaces the previous one.
    view.setFocusableInTouchMode(true);
    view.requestFocus();
    view.setOnKeyListener(new FragmentBackKeyHolderListener(this));
    super.doUpdateVisitedHistory(view, url, isReload);
  }
}
