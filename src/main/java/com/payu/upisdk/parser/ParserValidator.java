/*
 * Validates a merchant's payment parameter map before a UPI payment or VPA check, and reports the
 * outcome as a valid flag plus a message. The two entry points, validateVPAParams and
 * paymentValidation, check the key first and then a named hash, and paymentValidation also checks
 * the payment mode. The first failure is returned unchanged, so its message names only the first
 * problem found. An empty message marks success.
 */
package com.payu.upisdk.parser;

import android.text.TextUtils;

import java.util.HashMap;

public class ParserValidator {

    public final boolean valid;
    public final String message;

    public ParserValidator(boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }

    /**
     * Requires a "hashes" entry that is itself a HashMap containing hashName. A missing "hashes"
     * key gets one message; a "hashes" value of the wrong type or without that name gets another.
     */
    public static ParserValidator validateHashParam(HashMap hashMap, String hashName) {
        if (hashMap.containsKey("hashes")) {
            if (hashMap.get("hashes") instanceof HashMap && ((HashMap) hashMap.get("hashes")).containsKey(hashName)) {
                return new ParserValidator(true, "");
            } else {
                return new ParserValidator(false, "Mandatory param hashes->" + hashName + " is missing");
            }
        } else {
            return new ParserValidator(false, "Mandatory param hash is missing");
        }
    }

    public static ParserValidator validateKeyParams(HashMap hashMap) {
        // String.valueOf turns a null value into "null", which is not empty, so a key mapped to
        // null passes this check.
        if (hashMap.containsKey("key") &&
                !TextUtils.isEmpty(String.valueOf(hashMap.get("key")))) {
            String paymentMode = String.valueOf(hashMap.get("payment_mode"));
            // Only a payment_mode of exactly "upi" requires a non-empty vpa. A missing
            // payment_mode becomes "null" and skips this rule.
            if (paymentMode.equals("upi") && (!hashMap.containsKey("vpa") || TextUtils.isEmpty(String.valueOf(hashMap.get("vpa"))))) {
                return new ParserValidator(false, "INVALID VPA");
            }
            return new ParserValidator(true, "");
        } else {
            return new ParserValidator(false, "Mandatory param key is missing");
        }
    }

    public static ParserValidator validateVPAParams(HashMap<String, Object> payuPaymentParams) {
        ParserValidator keyParamValidity = ParserValidator.validateKeyParams(payuPaymentParams);
        if (!keyParamValidity.isValid()) {
            return keyParamValidity;
        }

        ParserValidator hashExistenceValidity = ParserValidator.validateHashParam(payuPaymentParams, "validate_vpa");
        if (!hashExistenceValidity.isValid()) {
            return hashExistenceValidity;
        }
        return new ParserValidator(true, "");
    }

    public static ParserValidator paymentValidation(HashMap<String, Object> payuPaymentParams) {
        ParserValidator keyParamValidity = ParserValidator.validateKeyParams(payuPaymentParams);
        if (!keyParamValidity.isValid()) {
            return keyParamValidity;
        }

        ParserValidator hashExistenceValidity = ParserValidator.validateHashParam(payuPaymentParams, "payment");
        if (!hashExistenceValidity.isValid()) {
            return hashExistenceValidity;
        }

        // Accepts only the exact, case-sensitive values INTENT, upi or INTTPV. For example, "UPI"
        // or "intent" fails with the payment-mode message.
        if (payuPaymentParams.containsKey("payment_mode")
                && !TextUtils.isEmpty(String.valueOf(payuPaymentParams.get("payment_mode")))
                && ("INTENT".equals(payuPaymentParams.get("payment_mode"))
                || "upi".equals(payuPaymentParams.get("payment_mode"))
                || "INTTPV".equals(payuPaymentParams.get("payment_mode"))
        )) {
            return new ParserValidator(true, "");
        } else {
            return new ParserValidator(false, "Mandatory param payment mode is missing ( ex: INTENT | upi)");
        }
    }

    public boolean isValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }
}
