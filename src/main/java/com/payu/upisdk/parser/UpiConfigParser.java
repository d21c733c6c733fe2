/*
 * Turns a merchant's parameter map into a UpiConfig. buildUpiConfig first runs
 * ParserValidator.paymentValidation, then converts the map into post data with
 * HashMapToPostDataHybrid for the given payment mode. Only when that status is SUCCESS does it
 * fill a UpiConfig from the map's fields. The outcome is left in the public success, message and
 * upiConfig fields, and the method returns this so a caller can chain the call and then read them.
 */
package com.payu.upisdk.parser;

import com.payu.paymentparamhelper.PayuUtils;
import com.payu.paymentparamhelper.PostData;
import com.payu.paymentparamhelper.parser.HashMapToPostDataHybrid;
import com.payu.upisdk.bean.UpiConfig;

import java.util.HashMap;

public final class UpiConfigParser {

    public final HashMap params;
    /**
     * Stays false, and upiConfig stays null, until buildUpiConfig succeeds. On failure, message
     * holds the reason.
     */
    public boolean success = false;
    public String message = "";
    public UpiConfig upiConfig;

    public UpiConfigParser(HashMap params) {
        this.params = params;
    }

    public final UpiConfigParser buildUpiConfig() {
        ParserValidator parserValidator = ParserValidator.paymentValidation(params);
        if (!parserValidator.isValid()) {
            success = false;
            message = parserValidator.getMessage();
            return this;
        }

        String packageName = PayuUtils.valueOf(params.get("package_name"));

        String paymentMode = PayuUtils.valueOf(params.get("payment_mode"));
        PostData postData = new HashMapToPostDataHybrid(params).parse(paymentMode);
        if (postData.getStatus().equals("SUCCESS")) {

            String transactionId = PayuUtils.valueOf(params.get("transaction_id"));
            String merchantKey = PayuUtils.valueOf(params.get("key"));

            UpiConfig upiConfig = new UpiConfig();
            upiConfig.setPayuPostData(postData.getResult());
            upiConfig.setPaymentType(paymentMode);
            upiConfig.setTransactionID(transactionId);
            upiConfig.setMerchantKey(merchantKey);
            upiConfig.setPackageNameForSpecificApp(packageName);
            upiConfig.setDisableIntentSeamlessFailure(PayuUtils.parseInt(PayuUtils.valueOf(params.get("disable_intent_seamless_failure"))));
            upiConfig.setMerchantResponseTimeout(PayuUtils.parseInt(PayuUtils.valueOf(params.get("merchant_response_timeout"))));
            // Boolean.parseBoolean is true only for "true", ignoring case, so a missing key
            // ("null") yields false.
            upiConfig.setPhonePeUserCacheEnabled(Boolean.parseBoolean(String.valueOf(params.get("phone_pe_user_cache_enabled"))));
            upiConfig.setPostUrl(PayuUtils.valueOf(params.get("post_url")));
            upiConfig.setWebServiceUrl(PayuUtils.valueOf(params.get("web_service_url")));

            // isProduction takes precedence over environment. When neither key exists,
            // setProduction is not called and UpiConfig keeps whatever value it already holds.
            if (params.containsKey("isProduction")) {
              upiConfig.setProduction(
                  Boolean.parseBoolean(PayuUtils.valueOf(params.get("isProduction"))));
            } else if (params.containsKey("environment")) {
              // environment "0" stands for production
              upiConfig.setProduction("0".equals(PayuUtils.valueOf(params.get("environment"))));
            }

            success = true;
            this.upiConfig = upiConfig;
        } else {
            success = false;
            message = postData.getResult();
        }
        return this;
    }

}
