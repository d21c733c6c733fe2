/*
 * Parcelable factory that rebuilds PaymentParamsUpiSdk objects from a Parcel and allocates typed
 * arrays of them during unparceling.
 */
package com.payu.upisdk.generatepostdata;

import android.os.Parcel;
import android.os.Parcelable;

public final class PaymentParamsUpiSdkCreator implements Parcelable.Creator {
    public final Object[] newArray(int i) { return new PaymentParamsUpiSdk[i]; }
    public final Object createFromParcel(Parcel parcel) { return new PaymentParamsUpiSdk(parcel); }
}
