/*
 * Makes PostData parcelable by writing status then result as strings and reading them back through
 * the setters in that order.
 */
package com.payu.upisdk.generatepostdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.payu.paymentparamhelper.PostData;

/**
 * Post data (status and result) that can travel in a Parcel.
 */
public class PostDataUpiSdk extends PostData implements Parcelable {

    public static final Parcelable.Creator CREATOR = new PostDataUpiSdkCreator();

    public PostDataUpiSdk() {
    }

    /**
     * Order matters: swapping these reads would put the result into status.
     */
    public PostDataUpiSdk(Parcel in) {
        setStatus(in.readString());
        setResult(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getStatus());
        dest.writeString(getResult());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
