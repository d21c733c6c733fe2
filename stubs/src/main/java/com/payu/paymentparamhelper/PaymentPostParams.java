// Stand-in for the maker's payment params library: builds a UPI payment's post data from its params.
package com.payu.paymentparamhelper;

import android.net.Uri;

public class PaymentPostParams {

    private final PaymentParams params;
    private final String paymentMode;

    public PaymentPostParams(PaymentParams params, String paymentMode) {
        this.params = params;
        this.paymentMode = paymentMode;
    }

    /**
     * key=..&txnid=..&amount=..&productinfo=..&firstname=..&email=..&surl=..&furl=..&hash=..
     * &pg=UPI&bankcode=mode, then udf1..udf5 and phone when set, and vpa (when set) for the upi
     * mode; values are URL-encoded. An ERROR PostData names the first missing field.
     */
    public PostData getPaymentPostParams() {
        if (params == null) {
            return error("Mandatory param payment params is missing");
        }
        if (isEmpty(paymentMode)) {
            return error("Mandatory param payment mode is missing");
        }
        String[][] mandatory = {{"key", params.getKey()}, {"txnid", params.getTxnId()},
                {"amount", params.getAmount()}, {"productinfo", params.getProductInfo()},
                {"firstname", params.getFirstName()}, {"email", params.getEmail()},
                {"surl", params.getSurl()}, {"furl", params.getFurl()}, {"hash", params.getHash()}};
        StringBuilder post = new StringBuilder();
        for (String[] field : mandatory) {
            if (isEmpty(field[1])) {
                return error("Mandatory param " + field[0] + " is missing");
            }
            append(post, field[0], field[1]);
        }
        // This stub writes pg=UPI for every payment mode, whereas the real builder picks pg per
        // payment mode and adds further fields of its own.
        append(post, "pg", "UPI");
        append(post, "bankcode", paymentMode);
        String[][] optional = {{"udf1", params.getUdf1()}, {"udf2", params.getUdf2()},
                {"udf3", params.getUdf3()}, {"udf4", params.getUdf4()}, {"udf5", params.getUdf5()},
                {"phone", params.getPhone()}};
        for (String[] field : optional) {
            if (!isEmpty(field[1])) {
                append(post, field[0], field[1]);
            }
        }
        if (paymentMode.equalsIgnoreCase("upi") && !isEmpty(params.getVpa())) {
            append(post, "vpa", params.getVpa());
        }
        PostData postData = new PostData();
        postData.setStatus("SUCCESS");
        postData.setResult(post.toString());
        return postData;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static void append(StringBuilder post, String name, String value) {
        if (post.length() > 0) {
            post.append('&');
        }
        post.append(name).append('=').append(Uri.encode(value));
    }

    private static PostData error(String message) {
        PostData postData = new PostData();
        postData.setStatus("ERROR");
        postData.setResult(message);
        return postData;
    }
}
