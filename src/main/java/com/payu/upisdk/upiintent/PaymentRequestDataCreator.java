/*
 * Rebuilds PaymentRequestData by handing the Parcel to its Parcel constructor, and supplies typed
 * arrays so Parcelable unmarshalling can restore PaymentRequestData values.
 */
package com.payu.upisdk.upiintent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for {@link PaymentRequestData}.
 */
public final class PaymentRequestDataCreator implements Parcelable.Creator<PaymentRequestData> {
  @Override public PaymentRequestData createFromParcel(Parcel source) {
    return new PaymentRequestData(source);
  }

  @Override public PaymentRequestData[] newArray(int size) {
    return new PaymentRequestData[size];
  }
}
