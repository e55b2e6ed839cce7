/*
 * Wraps a gift's name so it can be passed between Android components as a Parcelable.
 * writeToParcel writes only the name, and CREATOR reads it back into a new Gift.
 */
package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gift, known by its name.
 */
public class Gift implements Parcelable {

    private final String mName;

    public Gift(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel source) {
            // Reads the one string that writeToParcel wrote, so both methods must keep the same
            // field order.
            return new Gift(source.readString());
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
    }
}
