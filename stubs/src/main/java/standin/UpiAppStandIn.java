// Stands in for a UPI app: pays or declines the upi://pay intent at the gateway stand-in.
package standin;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class UpiAppStandIn {

    private final String gatewayUrl;

    public UpiAppStandIn(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public Intent pay(Intent upiIntent) {
        return answer(upiIntent, "success");
    }

    public Intent decline(Intent upiIntent) {
        return answer(upiIntent, "failure");
    }

    // Posts the outcome to the gateway and builds the result a UPI app returns.
    private Intent answer(Intent upiIntent, String status) {
        Uri uri = upiIntent.getData();
        String tr = uri.getQueryParameter("tr");
        String am = uri.getQueryParameter("am");
        try {
            JSONObject reply = new JSONObject(post("referenceId=" + encode(tr)
                    + "&amount=" + encode(am) + "&status=" + status));
            boolean paid = "SUCCESS".equals(reply.optString("status"));
            String response = "txnId=" + reply.optString("txnId") + "&txnRef=" + tr
                    + (paid ? "&Status=SUCCESS&responseCode=00" : "&Status=FAILURE&responseCode=ZD");
            return new Intent().putExtra("response", response);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String post(String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(gatewayUrl + "/pay").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try {
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
