package com.calvonex.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo of a series (package); only its storage key is used.
 */
public class Photo implements Parcelable {

    private String photo_key;

    public Photo() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected Photo(Parcel in) {
        photo_key = in.readString();
    }

    public String getPhoto_key() {
        return photo_key;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photo_key);
    }
}
