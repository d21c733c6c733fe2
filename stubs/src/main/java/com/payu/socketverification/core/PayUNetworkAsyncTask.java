// Stand-in for the maker's socket verification library: sends one HTTP request off the main thread.
package com.payu.socketverification.core;

import android.os.AsyncTask;

import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.interfaces.PayuNetworkAsyncTaskInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the request (post data as a form body) and hands the response body, or null when there
 * is no successful answer, with the request code to the interface on the main thread.
 */
public class PayUNetworkAsyncTask extends AsyncTask<PayUNetworkAsyncTaskData, Void, String> {

    private static final int TIMEOUT_MS = 30000;

    private final PayuNetworkAsyncTaskInterface listener;
    private final String requestCode;

    public PayUNetworkAsyncTask(PayuNetworkAsyncTaskInterface listener, String requestCode) {
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    protected String doInBackground(PayUNetworkAsyncTaskData... params) {
        PayUNetworkAsyncTaskData data = params[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(data.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            String method = data.getHttpMethod() != null ? data.getHttpMethod() : "POST";
            connection.setRequestMethod(method);
            if (data.getPostData() != null && !"GET".equalsIgnoreCase(method)) {
                byte[] body = data.getPostData().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onPayuNetworkAsyncTaskResponse(result, requestCode);
    }
}
