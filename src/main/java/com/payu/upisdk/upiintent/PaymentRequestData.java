/*
 * Holds the gateway's initiate answer and carries it through a Parcel. writeToParcel and the
 * Parcel constructor use one order; apps travels as a typed list of AppInfo, and the nested
 * SocketPaymentResponse is written as a 0 or 1 flag followed by seven strings only when present.
 * Reading therefore builds a SocketPaymentResponse only when the flag is 1, and every field after
 * it depends on that flag being read first.
 */
package com.payu.upisdk.upiintent;

import android.os.Parcel;
import android.os.Parcelable;

import com.payu.socketverification.socket.SocketPaymentResponse;

import java.util.ArrayList;

/**
 * The gateway's answer to the initiate request, kept through save and restore.
 */
public class PaymentRequestData implements Parcelable {

    /**
     * Unparcelling goes through PaymentRequestDataCreator.
     */
    public static final Parcelable.Creator<PaymentRequestData> CREATOR = new PaymentRequestDataCreator();

    public String merchantName;
    public String merchantVpa;
    public String referenceId;
    public String amount;
    public String token;
    public String returnUrl;
    public String combineVerifyAndPayButton;
    public String disableIntentSeamlessFailure;
    public String txnId;
    /**
     * The apps the gateway lists (AppInfo), or null.
     */
    public ArrayList apps;
    public String vpaRegex;
    public SocketPaymentResponse socketPaymentResponse;
    /**
     * Base64 of the failure response when the initiate failed.
     */
    public String result;
    public String message;
    /**
     * A primitive int, so an unset status travels as 0.
     */
    public int status;

    public PaymentRequestData() {
    }

    public PaymentRequestData(Parcel in) {
        merchantName = in.readString();
        merchantVpa = in.readString();
        referenceId = in.readString();
        amount = in.readString();
        token = in.readString();
        returnUrl = in.readString();
        combineVerifyAndPayButton = in.readString();
        disableIntentSeamlessFailure = in.readString();
        txnId = in.readString();
        // writeTypedList(null) writes a marker that makes createTypedArrayList return null, so a
        // null apps list comes back null rather than empty.
        apps = in.createTypedArrayList(AppInfo.CREATOR);
        vpaRegex = in.readString();
        // The flag tells whether seven socket strings follow; reading them when the flag is 0
        // would misalign result, message and status.
        if (in.readInt() == 1) {
            socketPaymentResponse = new SocketPaymentResponse();
            // The seven setters run in the order of the seven getters in writeToParcel; each pair
            // must keep the same position.
            socketPaymentResponse.setReferenceId(in.readString());
            socketPaymentResponse.setTxnId(in.readString());
            socketPaymentResponse.setUpiPushDisabled(in.readString());
            socketPaymentResponse.setPushServiceUrl(in.readString());
            socketPaymentResponse.setUpiServicePollInterval(in.readString());
            socketPaymentResponse.setSdkUpiPushExpiry(in.readString());
            socketPaymentResponse.setSdkUpiVerificationInterval(in.readString());
        }
        // These follow the optional socket block, so they are only read correctly once that block
        // has been consumed or skipped.
        result = in.readString();
        message = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(merchantName);
        dest.writeString(merchantVpa);
        dest.writeString(referenceId);
        dest.writeString(amount);
        dest.writeString(token);
        dest.writeString(returnUrl);
        dest.writeString(combineVerifyAndPayButton);
        dest.writeString(disableIntentSeamlessFailure);
        dest.writeString(txnId);
        // Every element must be an AppInfo, since the reader rebuilds them with AppInfo.CREATOR.
        dest.writeTypedList(apps);
        dest.writeString(vpaRegex);
        // Presence flag read back by the constructor; without it a null response could not be told
        // apart from seven strings.
        dest.writeInt(socketPaymentResponse == null ? 0 : 1);
        if (socketPaymentResponse != null) {
            dest.writeString(socketPaymentResponse.getReferenceId());
            dest.writeString(socketPaymentResponse.getTxnId());
            dest.writeString(socketPaymentResponse.getUpiPushDisabled());
            dest.writeString(socketPaymentResponse.getPushServiceUrl());
            dest.writeString(socketPaymentResponse.getUpiServicePollInterval());
            dest.writeString(socketPaymentResponse.getSdkUpiPushExpiry());
            dest.writeString(socketPaymentResponse.getSdkUpiVerificationInterval());
        }
        dest.writeString(result);
        dest.writeString(message);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
