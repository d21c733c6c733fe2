// Stand-in for the maker's socket verification library: where and how long PollingVerify polls.
package com.payu.socketverification.util;

public class PayUSocketInfo {

    private String referenceId;
    private String pushServiceUrl;
    /**
     * Milliseconds between two status requests.
     */
    private long upiServicePollInterval = 1000;
    /**
     * Milliseconds after which polling gives up.
     */
    private long sdkUpiPushExpiry = 300000;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getPushServiceUrl() {
        return pushServiceUrl;
    }

    public void setPushServiceUrl(String pushServiceUrl) {
        this.pushServiceUrl = pushServiceUrl;
    }

    public long getUpiServicePollInterval() {
        return upiServicePollInterval;
    }

    public void setUpiServicePollInterval(long upiServicePollInterval) {
        this.upiServicePollInterval = upiServicePollInterval;
    }

    public long getSdkUpiPushExpiry() {
        return sdkUpiPushExpiry;
    }

    public void setSdkUpiPushExpiry(long sdkUpiPushExpiry) {
        this.sdkUpiPushExpiry = sdkUpiPushExpiry;
    }
}
