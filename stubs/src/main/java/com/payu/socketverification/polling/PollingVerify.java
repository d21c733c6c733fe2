// Stand-in for the maker's socket verification library: polls the push service for a
// transaction's status until it is final or the wait expires.
package com.payu.socketverification.polling;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.socketverification.interfaces.IVerifyResponse;
import com.payu.socketverification.util.NetworkUtil;
import com.payu.socketverification.util.PayUSocketInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PollingVerify {

    private static final long DEFAULT_POLL_INTERVAL_MS = 1000;
    private static final int TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Marks the running poll; a poll whose mark was replaced or cleared stops and delivers nothing.
     */
    private volatile Object current;

    /**
     * Asks the push URL for the status every poll interval, in a background thread, then calls
     * getVerifyResponse on the main thread: (true, answer) once the status is final, (false, last
     * answer or null) when the expiry comes first. An unreachable service is asked again.
     */
    public void startLongPolling(Activity activity, PayUSocketInfo socketInfo, IVerifyResponse verifyResponse,
                                 PayUAnalytics analytics, String key, String txnId) {
        final Object mark = current = new Object();
        String url = socketInfo.getPushServiceUrl();
        url += (url != null && url.contains("?") ? "&" : "?") + "txnId=" + Uri.encode(txnId);
        if (socketInfo.getReferenceId() != null) {
            url += "&referenceId=" + Uri.encode(socketInfo.getReferenceId());
        }
        final String statusUrl = url;
        final long interval = socketInfo.getUpiServicePollInterval() > 0
                ? socketInfo.getUpiServicePollInterval() : DEFAULT_POLL_INTERVAL_MS;
        final long deadline = System.currentTimeMillis() + socketInfo.getSdkUpiPushExpiry();
        new Thread(() -> poll(mark, statusUrl, interval, deadline, verifyResponse)).start();
    }

    /**
     * Stops the running poll; its result is not delivered.
     */
    public void disposePollingHandler() {
        current = null;
    }

    private void poll(Object mark, String url, long interval, long deadline, IVerifyResponse verifyResponse) {
        String response = null;
        boolean isFinal = false;
        try {
            while (mark == current) {
                try {
                    response = get(url);
                } catch (IOException e) {
                    response = null;
                }
                String status = NetworkUtil.getTransactionStatus(response);
                isFinal = status != null && !"pending".equalsIgnoreCase(status);
                if (isFinal || System.currentTimeMillis() + interval > deadline) {
                    break;
                }
                Thread.sleep(interval);
            }
        } catch (InterruptedException e) {
            // Ends the poll with what it has so far.
        }
        final String result = response;
        final boolean finished = isFinal;
        mainHandler.post(() -> {
            if (mark == current) {
                current = null;
                verifyResponse.getVerifyResponse(finished, result);
            }
        });
    }

    /**
     * The body of a successful answer; IOException otherwise.
     */
    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
