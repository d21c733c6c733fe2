/*
 * Holds the settings of one payment and carries them across Parcel boundaries through
 * writeToParcel and the Parcel constructor. The two must stay in lockstep: fields are read back in
 * exactly the order they are written, so adding, removing or reordering a field on one side only
 * shifts every later read. The Integer and Boolean fields go through writeValue and readValue so
 * that null survives the trip, ints use writeInt and each boolean takes one byte. The progress
 * view lives only in memory and is null in any copy rebuilt from a Parcel.
 */
package com.payu.upisdk.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.payu.upisdk.util.UpiConstant;

/**
 * Everything one payment needs. Travels as an intent extra, a fragment argument and saved state;
 * the custom progress view is not parcelled.
 */
public class UpiConfig implements Parcelable {

    private String payuPostData;
    private String paymentType;
    private String transactionID;
    private String merchantKey;
    private String postUrl;
    private String webServiceUrl;
    /**
     * Starts at UpiConstant's loading timeout; a null set here is parcelled and read back as null,
     * not as the default.
     */
    private Integer merchantResponseTimeout = UpiConstant.MERCHANT_URL_LOADING_TIMEOUT;
    private Integer gmsProviderUpdatedStatus;
    /**
     * Starts as FALSE rather than null, but the setter accepts null and readValue keeps it.
     */
    private Boolean phonePeUserCacheEnabled = Boolean.FALSE;
    /**
     * Not written to the Parcel, so a config rebuilt from saved state or an intent extra has no
     * custom view.
     */
    private View progressDialogCustomView;
    private int disableIntentSeamlessFailure;
    private String packageNameForSpecificApp;
    private boolean protectedScreen;
    /**
     * Starts true, so isProduction() reports true until setProduction(false) is called.
     */
    private boolean production = true;
    private boolean genericIntent;

    public UpiConfig() {
    }

    /**
     * Reads the same fields in the same order as writeToParcel; a change to one method needs the
     * same change at the same position in the other.
     */
    protected UpiConfig(Parcel in) {
        payuPostData = in.readString();
        paymentType = in.readString();
        transactionID = in.readString();
        merchantKey = in.readString();
        postUrl = in.readString();
        webServiceUrl = in.readString();
        // readValue returns the boxed value or null, and the cast restores the Integer type.
        merchantResponseTimeout = (Integer) in.readValue(Integer.class.getClassLoader());
        gmsProviderUpdatedStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        phonePeUserCacheEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // A primitive int, so an unset value travels as 0.
        disableIntentSeamlessFailure = in.readInt();
        packageNameForSpecificApp = in.readString();
        // writeToParcel writes 1 for true and 0 for false, so any non-zero byte reads back as
        // true.
        protectedScreen = in.readByte() != 0;
        production = in.readByte() != 0;
        genericIntent = in.readByte() != 0;
    }

    /**
     * Android finds this static CREATOR by reflection when unparcelling; createFromParcel hands
     * the Parcel to the protected constructor.
     */
    public static final Creator<UpiConfig> CREATOR = new Creator<UpiConfig>() {
        @Override
        public UpiConfig createFromParcel(Parcel in) {
            return new UpiConfig(in);
        }

        @Override
        public UpiConfig[] newArray(int size) {
            return new UpiConfig[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payuPostData);
        dest.writeString(paymentType);
        dest.writeString(transactionID);
        dest.writeString(merchantKey);
        dest.writeString(postUrl);
        dest.writeString(webServiceUrl);
        // writeValue tags the value with its type and also handles null, which readValue above
        // undoes.
        dest.writeValue(merchantResponseTimeout);
        dest.writeValue(gmsProviderUpdatedStatus);
        dest.writeValue(phonePeUserCacheEnabled);
        dest.writeInt(disableIntentSeamlessFailure);
        dest.writeString(packageNameForSpecificApp);
        // One byte per boolean, decoded by the != 0 checks in the constructor.
        dest.writeByte((byte) (protectedScreen ? 1 : 0));
        dest.writeByte((byte) (production ? 1 : 0));
        dest.writeByte((byte) (genericIntent ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPayuPostData() {
        return payuPostData;
    }

    public void setPayuPostData(String payuPostData) {
        this.payuPostData = payuPostData;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getWebServiceUrl() {
        return webServiceUrl;
    }

    public void setWebServiceUrl(String webServiceUrl) {
        this.webServiceUrl = webServiceUrl;
    }

    /**
     * In milliseconds.
     */
    public Integer getMerchantResponseTimeout() {
        return merchantResponseTimeout;
    }

    public void setMerchantResponseTimeout(Integer merchantResponseTimeout) {
        this.merchantResponseTimeout = merchantResponseTimeout;
    }

    public void setGmsProviderUpdatedStatus(Integer gmsProviderUpdatedStatus) {
        this.gmsProviderUpdatedStatus = gmsProviderUpdatedStatus;
    }

    /**
     * Returns the boxed value, which is FALSE unless a caller stored another value, null included;
     * unboxing a null here throws.
     */
    public Boolean isPhonePeUserCacheEnabled() {
        return phonePeUserCacheEnabled;
    }

    public void setPhonePeUserCacheEnabled(Boolean phonePeUserCacheEnabled) {
        this.phonePeUserCacheEnabled = phonePeUserCacheEnabled;
    }

    public View getProgressDialogCustomView() {
        return progressDialogCustomView;
    }

    public void setProgressDialogCustomView(View progressDialogCustomView) {
        this.progressDialogCustomView = progressDialogCustomView;
    }

    public void setDisableIntentSeamlessFailure(int disableIntentSeamlessFailure) {
        this.disableIntentSeamlessFailure = disableIntentSeamlessFailure;
    }

    public String getPackageNameForSpecificApp() {
        return packageNameForSpecificApp;
    }

    public void setPackageNameForSpecificApp(String packageNameForSpecificApp) {
        this.packageNameForSpecificApp = packageNameForSpecificApp;
    }

    public boolean isProtectedScreen(Context context) {
        return protectedScreen;
    }

    public void setProtectedScreen(boolean protectedScreen) {
        this.protectedScreen = protectedScreen;
    }

    public boolean isProduction() {
        return production;
    }

    public void setProduction(boolean production) {
        this.production = production;
    }

    public boolean isGenericIntent() {
        return genericIntent;
    }

    public void setGenericIntent(boolean genericIntent) {
        this.genericIntent = genericIntent;
    }
}
