/*
 * Lists the supported payment methods, each tying a short payment code to the fully qualified
 * class and package of the wrapper that handles it, plus a key for analytics. Several codes share
 * one wrapper: both intent and all three collect options, the TPV variants and TEZ_OMNI all use
 * UpiWrapper in com.payu.upisdk.
 */
package com.payu.upisdk;

public enum PaymentOption {

    UPI_INTENT("INTENT", "com.payu.upisdk.UpiWrapper", "com.payu.upisdk", "GENERIC_INTENT"),
    UPI_INTENT_TPV("INTTPV", "com.payu.upisdk.UpiWrapper", "com.payu.upisdk", "GENERIC_INTENT_TPV"),
    UPI_COLLECT("upi", "com.payu.upisdk.UpiWrapper", "com.payu.upisdk", "UPI_COLLECT"),
    UPI_COLLECT_TPV("UPITPV", "com.payu.upisdk.UpiWrapper", "com.payu.upisdk", "UPI_COLLECT_TPV"),
    UPI_COLLECT_GENERIC("COLLECT_GENERIC", "com.payu.upisdk.UpiWrapper", "com.payu.upisdk", "UPI_COLLECT_GENERIC"),
    TEZ("Tez", "com.payu.gpay.GPayWrapper", "com.payu.gpay", "TEZ"),
    TEZ_TPV("TEZTPV", "com.payu.gpay.GPayWrapper", "com.payu.gpay", "TEZ_TPV"),
    PHONEPE("PPINTENT", "com.payu.phonepe.PhonePeWrapper", "com.payu.phonepe", "PHONEPE"),
    SAMSUNGPAY("SAMPAY", "com.payu.samsungpay.SamsungWrapper", "com.payu.samsungpay", "SAMSUNGPAY"),
    TEZ_OMNI("tezomni", "com.payu.upisdk.UpiWrapper", "com.payu.upisdk", "TEZ_OMNI");

    public final String packageName;
    public final String analyticsKey;
    public final String paymentName;
    public final String className;

    /**
     * Arguments come in the order code, class, package, analytics key, which differs from the
     * field declaration order, so any new constant must follow the constructor's order.
     */
    PaymentOption(String paymentName, String className, String packageName, String analyticsKey) {
        this.paymentName = paymentName;
        this.packageName = packageName;
        this.analyticsKey = analyticsKey;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAnalyticsKey() {
        return analyticsKey;
    }
}
