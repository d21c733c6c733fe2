/*
 * Parcelable factory that rebuilds PostDataUpiSdk objects from a Parcel and allocates typed arrays
 * of them during unparceling.
 */
package com.payu.upisdk.generatepostdata;

import android.os.Parcel;
import android.os.Parcelable;

public final class PostDataUpiSdkCreator implements Parcelable.Creator {
    public final Object[] newArray(int i) { return new PostDataUpiSdk[i]; }
    public final Object createFromParcel(Parcel parcel) { return new PostDataUpiSdk(parcel); }
}
