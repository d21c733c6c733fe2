/*
 * Sends a POST with no body written to the paytxn endpoint, carrying the cookie store's cookies
 * for that host, then records in the fragment's analytics whether the server answered 200. The
 * cookie, connection and response steps each have their own try. A cookie failure only drops the
 * Cookie header, while a connection failure ends as a post_pay_txn_exception event.
 */
package com.payu.upisdk.upiintent;

import android.webkit.CookieManager;

import com.payu.upisdk.util.PayULogger;
import com.payu.upisdk.util.TlsSocketFactory;
import com.payu.upisdk.util.UpiConstant;
import com.payu.upisdk.util.UpiUtil;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class PostPayTxnRunnable implements Runnable {

  /**
   * The Fragment.
   */
  public final PaymentResponseUpiSdkFragment fragment;

  /**
   * Constructor Initialised PaymentResponseUpiSdkFragment.
   * @param fragment PaymentResponseUpiSdkFragment
   */
  public PostPayTxnRunnable(PaymentResponseUpiSdkFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {

    try {
      HttpsURLConnection connection = null;

      // The host defaults to PAYMENT_URL unless the payu_post_url system property is set; with the
      // default, the URL is PAYMENT_URL followed by /paytxn.
      String host = System.getProperty(UpiConstant.PAYU_POST_URL, UpiConstant.PAYMENT_URL);
      String url = host + "/" + UpiConstant.PAYU_PAYTXN;
      final StringBuilder cookieList = new StringBuilder();
      String cookies;

      try {
        // Cookies are looked up for the bare host, not for the full paytxn URL.
        String cookie = CookieManager.getInstance().getCookie(host);

        if (cookie != null) {
          // Rebuilds the cookies as "name=value" pairs, each followed by ";". For example, "a=1;
          // b=2" becomes "a=1; b=2;", and the last ";" is trimmed below. Only the first "=" of a
          // pair splits it, and a pair without one is kept as it is.
          final String[] cookiePairs = cookie.split(";");
          for (final String cookieNamePair : cookiePairs) {
            final String[] namePair = cookieNamePair.split("=", 2);
            cookieList.append(namePair[0]).append(namePair.length > 1 ? "=" + namePair[1] : "").append(";");

          }
        }

        // An empty list has nothing to trim; otherwise "a=1;b=2;" becomes "a=1;b=2".
        if (cookieList.length() > 0) {
          cookieList.replace(0, cookieList.length(),
              cookieList.substring(0, cookieList.length() - 1));
        }
        cookies = cookieList.toString();
      } catch (Exception e) {
        PayULogger.log("Class Name: "
            + UpiUtil.class.getCanonicalName()
            + "getCookieList exception "
            + e.getMessage());
        // A malformed cookie leaves the request without a Cookie header
        cookies = null;
      }

      try {
        URL paytxnUrl = new URL(url);
        connection = (HttpsURLConnection) paytxnUrl.openConnection();

        //add request header
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookies != null) {
          connection.setRequestProperty("Cookie", cookies);
        }

        connection.setSSLSocketFactory(new TlsSocketFactory());
        connection.setDoOutput(true);
      } catch (Exception ignored) {
        connection = null;
      }

      try {

        // Reading the response code is what sends the request. Only 200 counts as success, so any
        // other status, even another 2xx, is logged as FAILURE.
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpsURLConnection.HTTP_OK) {
          PayULogger.log("BackButtonClick - UnSuccessful post to Paytxn");
          fragment.logAnalytics("post_pay_txn", "FAILURE");

        } else {
          PayULogger.log("BackButtonClick - Successful post to Paytxn");
          fragment.logAnalytics("post_pay_txn", "SUCCESS");
        }
      } catch (Exception exception) {
        PayULogger.log("BackButtonClick Exception - " + exception.getMessage());
        fragment.logAnalytics("post_pay_txn_exception", "FAILURE");
      }
    } catch (Exception exception) {
      PayULogger.log("BackButtonClick Exception - " + exception.getMessage());
      fragment.logAnalytics("post_pay_txn_exception", "FAILURE");
    }

  }
}
