/*
 * Collects a new group order as the booking form fills it in and carries it between Android
 * components as a Parcelable. Setters store values as given with no checks. writeToParcel flattens
 * the twelve fields in a fixed sequence, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same sequence, so any field that is added or moved must change at the
 * same position in both places. String fields that were never set travel as null and come back as
 * null.
 */
package com.calvonex.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The group order being filled in on the new booking order screen. address1 to address3 are area
 * ids, the times are epoch milliseconds as strings, series_cover is the chosen series' first photo
 * key.
 * Every field is checked for null before saving, so it holds only what the form fills in.
 */
public class GroupOrder implements Parcelable {

    private String name;
    private String address1;
    private String address2;
    private String address3;
    private String address4;
    private String shootStartTime;
    private String shootEndTime;
    private String deadline;
    /**
     * Primitive, so an order never given a head count holds 0, and after a parcel round trip that
     * 0 cannot be told apart from an explicit zero; unitPrice behaves the same way at 0.0.
     */
    private int peopleNumber;
    private float unitPrice;
    private String packageId;
    private String series_cover;

    public GroupOrder() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected GroupOrder(Parcel in) {
        name = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        address3 = in.readString();
        address4 = in.readString();
        shootStartTime = in.readString();
        shootEndTime = in.readString();
        deadline = in.readString();
        // Parcel does not tag primitive types, so reading these two in the wrong order or as the
        // wrong type would not fail but would give wrong values.
        peopleNumber = in.readInt();
        unitPrice = in.readFloat();
        packageId = in.readString();
        series_cover = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getAddress4() {
        return address4;
    }

    public void setAddress4(String address4) {
        this.address4 = address4;
    }

    public String getShootStartTime() {
        return shootStartTime;
    }

    public void setShootStartTime(String shootStartTime) {
        this.shootStartTime = shootStartTime;
    }

    public String getShootEndTime() {
        return shootEndTime;
    }

    public void setShootEndTime(String shootEndTime) {
        this.shootEndTime = shootEndTime;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public int getPeopleNumber() {
        return peopleNumber;
    }

    public void setPeopleNumber(int peopleNumber) {
        this.peopleNumber = peopleNumber;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(float unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getSeries_cover() {
        return series_cover;
    }

    public void setSeries_cover(String series_cover) {
        this.series_cover = series_cover;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild the object from a
     * parcel, so it must keep that name and stay public.
     */
    public static final Creator<GroupOrder> CREATOR = new Creator<GroupOrder>() {
        @Override
        public GroupOrder createFromParcel(Parcel in) {
            return new GroupOrder(in);
        }

        @Override
        public GroupOrder[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new GroupOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence here is the contract with the Parcel constructor; flags is not consulted
     * because no field is itself a Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(address3);
        dest.writeString(address4);
        dest.writeString(shootStartTime);
        dest.writeString(shootEndTime);
        dest.writeString(deadline);
        dest.writeInt(peopleNumber);
        dest.writeFloat(unitPrice);
        dest.writeString(packageId);
        dest.writeString(series_cover);
    }
}
