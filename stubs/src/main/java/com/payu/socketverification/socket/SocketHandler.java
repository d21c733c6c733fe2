// Stand-in for the maker's socket verification library: waits for a transaction's final status
// by polling the push service over plain HTTP instead of holding a socket open.
package com.payu.socketverification.socket;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.payu.socketverification.interfaces.PayUSocketEventListener;
import com.payu.socketverification.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One push connection at a time, for the screen that opened it. Listener calls arrive on the main
 * thread.
 */
public class SocketHandler {

    private static final long DEFAULT_POLL_INTERVAL_MS = 1000;
    private static final int TIMEOUT_MS = 15000;

    private static SocketHandler instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SocketPaymentResponse socketResponse;
    private Activity activity;
    /**
     * Marks the current request or wait; one whose mark was replaced or cleared stops and delivers
     * nothing.
     */
    private volatile Object current;

    private SocketHandler() {
    }

    public static synchronized SocketHandler getInstance() {
        if (instance == null) {
            instance = new SocketHandler();
        }
        return instance;
    }

    /**
     * Opens the push connection for the response's txnId with one GET: onSocketCreated() when the
     * service answers at all, else errorReceived(1003, message).
     */
    public void createSocket(SocketPaymentResponse response, Activity activity, PayUSocketEventListener listener) {
        this.socketResponse = response;
        this.activity = activity;
        final Object mark = current = new Object();
        final String url = statusUrl(response.getPushServiceUrl(), response.getTxnId(), response.getReferenceId());
        new Thread(() -> {
            try {
                get(url);
                deliver(mark, listener::onSocketCreated);
            } catch (IOException e) {
                deliver(mark, () -> listener.errorReceived(1003, e.toString()));
            }
        }).start();
    }

    /**
     * Asks the push service every poll interval until the transaction's status is final, then
     * getSocketResult(message, response, status, true); errorReceived(1003, message) when the
     * service can't be reached or gives no status.
     */
    public void startSocketEvents(String key, String txnId, PayUSocketEventListener listener, View view) {
        final Object mark = current = new Object();
        final SocketPaymentResponse response = socketResponse;
        new Thread(() -> {
            try {
                String url = statusUrl(response.getPushServiceUrl(), txnId, response.getReferenceId());
                long interval = pollInterval(response.getUpiServicePollInterval());
                while (mark == current) {
                    String body = get(url);
                    String status = NetworkUtil.getTransactionStatus(body);
                    if (status == null) {
                        throw new IOException("No transaction status from the push service");
                    }
                    if (!"pending".equalsIgnoreCase(status)) {
                        deliver(mark, () -> listener.getSocketResult("Transaction " + status, body, status, true));
                        return;
                    }
                    Thread.sleep(interval);
                }
            } catch (IOException | InterruptedException e) {
                deliver(mark, () -> listener.errorReceived(1003, e.toString()));
            }
        }).start();
    }

    public void onActivityCreated(Activity activity, PayUSocketEventListener listener) {
        this.activity = activity;
    }

    /**
     * A paused screen keeps waiting; the SDK handles the result when it arrives.
     */
    public void onActivityPaused(Activity activity) {
    }

    /**
     * The destruction of the tracked screen ends its connection.
     */
    public void onActivityDestroyed(Activity activity) {
        if (activity == this.activity) {
            current = null;
            this.activity = null;
            socketResponse = null;
        }
    }

    private void deliver(Object mark, Runnable event) {
        mainHandler.post(() -> {
            if (mark == current) {
                event.run();
            }
        });
    }

    private static long pollInterval(String value) {
        try {
            long interval = Long.parseLong(value);
            return interval > 0 ? interval : DEFAULT_POLL_INTERVAL_MS;
        } catch (NumberFormatException e) {
            return DEFAULT_POLL_INTERVAL_MS;
        }
    }

    /**
     * pushServiceUrl?txnId=..&referenceId=.. (referenceId only when known).
     */
    private static String statusUrl(String pushServiceUrl, String txnId, String referenceId) {
        String url = pushServiceUrl + (pushServiceUrl != null && pushServiceUrl.contains("?") ? "&" : "?")
                + "txnId=" + Uri.encode(txnId);
        return referenceId != null ? url + "&referenceId=" + Uri.encode(referenceId) : url;
    }

    /**
     * The body of any HTTP answer; IOException when there is none.
     */
    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return "";
            }
            try (InputStream body = in) {
                return new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
