/*
 * Adds Parcelable to PaymentParams by writing sixteen string fields through the getters in
 * writeToParcel and reading them back through the setters in the Parcel constructor, in the same
 * order. Its CREATOR object comes from PaymentParamsUpiSdkCreator.
 */
package com.payu.upisdk.generatepostdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.payu.paymentparamhelper.PaymentParams;

/**
 * Payment params that PostDataGenerate turns into post data; parcels every field.
 */
public class PaymentParamsUpiSdk extends PaymentParams implements Parcelable {

    public static final Parcelable.Creator CREATOR = new PaymentParamsUpiSdkCreator();

    public PaymentParamsUpiSdk() {
    }

    /**
     * Each readString must match the writeString at the same position in writeToParcel; adding a
     * field on one side only misaligns every field after it.
     */
    public PaymentParamsUpiSdk(Parcel in) {
        setKey(in.readString());
        setTxnId(in.readString());
        setAmount(in.readString());
        setProductInfo(in.readString());
        setFirstName(in.readString());
        setEmail(in.readString());
        setSurl(in.readString());
        setFurl(in.readString());
        setHash(in.readString());
        setUdf1(in.readString());
        setUdf2(in.readString());
        setUdf3(in.readString());
        setUdf4(in.readString());
        setUdf5(in.readString());
        setPhone(in.readString());
        setVpa(in.readString());
    }

    /**
     * Only these sixteen values are written, so any other PaymentParams field set before
     * parcelling comes back at its default.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getKey());
        dest.writeString(getTxnId());
        dest.writeString(getAmount());
        dest.writeString(getProductInfo());
        dest.writeString(getFirstName());
        dest.writeString(getEmail());
        dest.writeString(getSurl());
        dest.writeString(getFurl());
        dest.writeString(getHash());
        dest.writeString(getUdf1());
        dest.writeString(getUdf2());
        dest.writeString(getUdf3());
        dest.writeString(getUdf4());
        dest.writeString(getUdf5());
        dest.writeString(getPhone());
        dest.writeString(getVpa());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
