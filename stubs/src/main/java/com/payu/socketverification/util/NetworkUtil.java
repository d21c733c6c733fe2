// Stand-in for the maker's socket verification library: reads the push service's answers.
package com.payu.socketverification.util;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

    /**
     * The "status" of a JSON response, or null when it has none or is not JSON.
     */
    public static String getTransactionStatus(String response) {
        if (response == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            return json.isNull("status") ? null : json.getString("status");
        } catch (JSONException e) {
            return null;
        }
    }
}
