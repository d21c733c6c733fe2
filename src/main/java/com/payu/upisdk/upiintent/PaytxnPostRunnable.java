package com.payu.upisdk.upiintent;

import android.webkit.CookieManager;

import com.payu.upisdk.util.PayULogger;
import com.payu.upisdk.util.TlsSocketFactory;
import com.payu.upisdk.util.UpiConstant;
import com.payu.upisdk.util.UpiUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * {@link Runnable} that POSTs to the paytxn endpoint with the WebView's cookies after
 * the user confirms leaving, and logs the outcome.
 *
 * @see PaymentDialogClickListener caller that constructs this Runnable
 */
public final class PaytxnPostRunnable implements Runnable {
  public final PaymentResponseUpiSdkActivity activity;

  public PaytxnPostRunnable(PaymentResponseUpiSdkActivity activity) {
    this.activity = activity;
  }

  /**
   * Any exception, connection failures included, ends as one post_pay_txn_exception event. Nothing
   * is retried or returned.
   */
  @Override public void run() {
    try {
      String host = System.getProperty(UpiConstant.PAYU_POST_URL, "https://secure.gateway.example");
      URL paytxnUrl = new URL(host + "/paytxn");
      HttpsURLConnection con = null;
      String cookie = null;
      StringBuilder cookies = new StringBuilder();
      try {
        // Sends the cookies the WebView holds for the gateway host with the POST.
        String cookieHeader = CookieManager.getInstance().getCookie(host);
        if (cookieHeader != null) {
          // For example, "a=1; b=2" splits into "a=1" and " b=2" and is rebuilt as "a=1; b=2;".
          // The final ';' is then dropped. Only the first '=' of a pair splits it, and a pair
          // without one is kept as it is.
          String[] cookieList = cookieHeader.split(";");
          for (String cookieNamePair : cookieList) {
            String[] namePair = cookieNamePair.split("=", 2);
            cookies.append(namePair[0]).append(namePair.length > 1 ? "=" + namePair[1] : "").append(";");
          }
        }
        if (cookies.length() > 0) {
          cookies = new StringBuilder(cookies.substring(0, cookies.length() - 1));
        }
        // If reading cookies throws, cookie stays null and the POST goes out with no Cookie
        // header.
        cookie = cookies.toString();
      } catch (Exception e) {
        PayULogger.log("Class Name: " + UpiUtil.class.getCanonicalName() + "getCookieList exception " + e.getMessage());
      }
      try {
        con = (HttpsURLConnection) paytxnUrl.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie != null) {
          con.setRequestProperty("Cookie", cookie);
        }
        con.setSSLSocketFactory(new TlsSocketFactory());
        con.setDoOutput(true);
      } catch (Exception e) {
        con = null;
      }

      // getResponseCode() sends the request. Any status other than 200, even another 2xx, is
      // logged as FAILURE.
      if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
        PayULogger.log("BackButtonClick - UnSuccessful post to Paytxn");
        activity.logAnalytics("post_pay_txn", "FAILURE");
      } else {
        PayULogger.log("BackButtonClick - Successful post to Paytxn");
        activity.logAnalytics("post_pay_txn", "SUCCESS");
      }

    } catch (Exception exception) {
      PayULogger.log("BackButtonClick Exception - " + exception.getMessage());
      activity.logAnalytics("post_pay_txn_exception", "FAILURE");
    }
  }
}
