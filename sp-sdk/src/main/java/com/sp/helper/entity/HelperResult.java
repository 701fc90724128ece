/*
 * An empty Parcelable with no fields. writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so CREATOR rebuilds a blank instance on the receiving side.
 */
package com.sp.helper.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HelperResult  implements Parcelable {
    public HelperResult() {
    }

    /**
     * Reads nothing. Any field added must be read here in the same order that writeToParcel writes
     * it.
     */
    protected HelperResult(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HelperResult> CREATOR = new Creator<HelperResult>() {
        @Override
        public HelperResult createFromParcel(Parcel in) {
            return new HelperResult(in);
        }

        @Override
        public HelperResult[] newArray(int size) {
            return new HelperResult[size];
        }
    };
}
