/*
 * Describes one series as a Parcelable, so it can travel alone or inside an Order. Most fields
 * have setters, so the series can be edited in place, while package_id and photos have no setter.
 * writeToParcel and the Parcel constructor share one field sequence that both must keep, and the
 * photos travel through Photo's own Parcelable code.
 */
package com.calvonex.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A series (package) of a photographer: what a shoot delivers and its sample photos. Counts and
 * durations are int; is_need_makeup and is_need_clothing are 0 or 1.
 */
public class Series implements Parcelable {

    private String package_id;
    private String name;
    /**
     * Counts and duration are primitive, so an unset value reads as 0 and is written and read back
     * as 0.
     */
    private int origin_photo_count;
    private int refine_photo_count;
    private int duration;
    private String remarks;
    /**
     * A key of R.array.category_keys.
     */
    private String category;
    /**
     * Held as int, not boolean, and the setters store any int they are given.
     */
    private int is_need_makeup;
    private int is_need_clothing;
    /**
     * May be null when the response has no photos.
     */
    private List<Photo> photos;

    public Series() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected Series(Parcel in) {
        package_id = in.readString();
        name = in.readString();
        origin_photo_count = in.readInt();
        refine_photo_count = in.readInt();
        duration = in.readInt();
        remarks = in.readString();
        category = in.readString();
        is_need_makeup = in.readInt();
        is_need_clothing = in.readInt();
        // Each Photo is rebuilt through Photo.CREATOR; a null photos list is written as null and
        // comes back null, not as an empty list.
        photos = in.createTypedArrayList(Photo.CREATOR);
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrigin_photo_count() {
        return origin_photo_count;
    }

    public void setOrigin_photo_count(int origin_photo_count) {
        this.origin_photo_count = origin_photo_count;
    }

    public int getRefine_photo_count() {
        return refine_photo_count;
    }

    public void setRefine_photo_count(int refine_photo_count) {
        this.refine_photo_count = refine_photo_count;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getIs_need_makeup() {
        return is_need_makeup;
    }

    public void setIs_need_makeup(int is_need_makeup) {
        this.is_need_makeup = is_need_makeup;
    }

    public int getIs_need_clothing() {
        return is_need_clothing;
    }

    public void setIs_need_clothing(int is_need_clothing) {
        this.is_need_clothing = is_need_clothing;
    }

    /**
     * Returns the list itself, so changes a caller makes show in this Series and in anything
     * parcelled from it later.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    public static final Creator<Series> CREATOR = new Creator<Series>() {
        @Override
        public Series createFromParcel(Parcel in) {
            return new Series(in);
        }

        @Override
        public Series[] newArray(int size) {
            return new Series[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(package_id);
        dest.writeString(name);
        dest.writeInt(origin_photo_count);
        dest.writeInt(refine_photo_count);
        dest.writeInt(duration);
        dest.writeString(remarks);
        dest.writeString(category);
        dest.writeInt(is_need_makeup);
        dest.writeInt(is_need_clothing);
        // Each Photo writes only its key, so every photo adds one string to the parcel.
        dest.writeTypedList(photos);
    }
}
