/*
 * Describes a UPI app by label, package name and activity name and carries it through Parcels, as
 * in the chooser's argument list and PaymentRequestData's apps list. The Parcel constructor reads
 * the three strings in the order writeToParcel writes them. equals and hashCode use only
 * packageName, so two entries with different labels but one package count as the same app in sets
 * and in contains.
 */
package com.payu.upisdk.upiintent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A UPI app shown in the app chooser. Two are equal when their package names are.
 */
public class AppInfo implements Parcelable {

    public String label;
    public String packageName;
    public String activityName;

    /**
     * Leaves activityName null.
     */
    public AppInfo(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }

    protected AppInfo(Parcel in) {
        label = in.readString();
        packageName = in.readString();
        activityName = in.readString();
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(packageName);
        dest.writeString(activityName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals treats two null package names as equal, so two entries without a package
        // name match.
        return o instanceof AppInfo && Objects.equals(packageName, ((AppInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(packageName);
    }
}
