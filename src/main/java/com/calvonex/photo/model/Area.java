package com.calvonex.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An administrative area (province, city or district) from the area table or a serve_areas list.
 * toString() gives area_name, which is the text the option pickers show.
 */
public class Area implements Parcelable {

    private String area_id;
    private String area_name;
    private int area_level;
    private String parent_area_id;
    /**
     * Local selection state of the work-area list; not part of any response.
     */
    private boolean select;

    public Area() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected Area(Parcel in) {
        area_id = in.readString();
        area_name = in.readString();
        area_level = in.readInt();
        parent_area_id = in.readString();
        select = in.readByte() != 0;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public void setArea_level(int area_level) {
        this.area_level = area_level;
    }

    public String getParent_area_id() {
        return parent_area_id;
    }

    public void setParent_area_id(String parent_area_id) {
        this.parent_area_id = parent_area_id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return area_name;
    }

    public static final Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            return new Area(in);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(area_id);
        dest.writeString(area_name);
        dest.writeInt(area_level);
        dest.writeString(parent_area_id);
        dest.writeByte((byte) (select ? 1 : 0));
    }
}
