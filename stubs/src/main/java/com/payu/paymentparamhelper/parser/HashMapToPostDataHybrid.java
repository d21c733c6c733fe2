// Stand-in for the maker's payment params library: builds post data from a merchant's parameter map.
package com.payu.paymentparamhelper.parser;

import com.payu.paymentparamhelper.PaymentParams;
import com.payu.paymentparamhelper.PaymentPostParams;
import com.payu.paymentparamhelper.PayuUtils;
import com.payu.paymentparamhelper.PostData;

import java.util.HashMap;
import java.util.Map;

public class HashMapToPostDataHybrid {

    private final HashMap<String, Object> map;

    public HashMapToPostDataHybrid(HashMap<String, Object> map) {
        this.map = map;
    }

    /**
     * The map's fields as PaymentParams, with hashes -> payment as the hash, through
     * PaymentPostParams.
     */
    public PostData parse(String paymentMode) {
        PaymentParams params = new PaymentParams();
        params.setKey(PayuUtils.valueOf(map.get("key")));
        params.setTxnId(PayuUtils.valueOf(map.get("transaction_id")));
        params.setAmount(PayuUtils.valueOf(map.get("amount")));
        params.setProductInfo(PayuUtils.valueOf(map.get("product_info")));
        params.setFirstName(PayuUtils.valueOf(map.get("first_name")));
        params.setEmail(PayuUtils.valueOf(map.get("email")));
        params.setSurl(PayuUtils.valueOf(map.get("s_url")));
        params.setFurl(PayuUtils.valueOf(map.get("f_url")));
        params.setUdf1(PayuUtils.valueOf(map.get("udf1")));
        params.setUdf2(PayuUtils.valueOf(map.get("udf2")));
        params.setUdf3(PayuUtils.valueOf(map.get("udf3")));
        params.setUdf4(PayuUtils.valueOf(map.get("udf4")));
        params.setUdf5(PayuUtils.valueOf(map.get("udf5")));
        params.setPhone(PayuUtils.valueOf(map.get("phone")));
        params.setVpa(PayuUtils.valueOf(map.get("vpa")));
        if (map.get("hashes") instanceof Map) {
            params.setHash(PayuUtils.valueOf(((Map<?, ?>) map.get("hashes")).get("payment")));
        }
        return new PaymentPostParams(params, paymentMode).getPaymentPostParams();
    }
}
