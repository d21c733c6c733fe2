// Stand-in for the maker's socket verification library: what SocketHandler needs to reach the push service.
package com.payu.socketverification.socket;

/**
 * The gateway's push settings for one transaction; all values are kept as the gateway sent them.
 */
public class SocketPaymentResponse {

    private String referenceId;
    private String txnId;
    private String upiPushDisabled;
    private String pushServiceUrl;
    private String upiServicePollInterval;
    private String sdkUpiPushExpiry;
    private String sdkUpiVerificationInterval;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getUpiPushDisabled() {
        return upiPushDisabled;
    }

    public void setUpiPushDisabled(String upiPushDisabled) {
        this.upiPushDisabled = upiPushDisabled;
    }

    public String getPushServiceUrl() {
        return pushServiceUrl;
    }

    public void setPushServiceUrl(String pushServiceUrl) {
        this.pushServiceUrl = pushServiceUrl;
    }

    /**
     * Milliseconds between two status requests.
     */
    public String getUpiServicePollInterval() {
        return upiServicePollInterval;
    }

    public void setUpiServicePollInterval(String upiServicePollInterval) {
        this.upiServicePollInterval = upiServicePollInterval;
    }

    public String getSdkUpiPushExpiry() {
        return sdkUpiPushExpiry;
    }

    public void setSdkUpiPushExpiry(String sdkUpiPushExpiry) {
        this.sdkUpiPushExpiry = sdkUpiPushExpiry;
    }

    public String getSdkUpiVerificationInterval() {
        return sdkUpiVerificationInterval;
    }

    public void setSdkUpiVerificationInterval(String sdkUpiVerificationInterval) {
        this.sdkUpiVerificationInterval = sdkUpiVerificationInterval;
    }
}
