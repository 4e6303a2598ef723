/*
 * Carries one order between screens as a Parcelable, together with its list of users and its
 * optional series, which are flattened through their own Parcelable code. writeToParcel and the
 * Parcel constructor walk the eighteen fields in one shared sequence, so a field added to one must
 * be added at the same spot in the other. status is the only field with a setter; no other field
 * can be changed through this class's methods.
 */
package com.calvonex.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A group or appointment order. Times are ISO-8601 UTC strings as the server sends them. Parcelable
 * because the order detail screen hands it to the share screen, with its users and series.
 */
public class Order implements Parcelable {

    private String order_id;
    private String shoot_task_id;
    private String name;
    /**
     * One of PENDING_RELEASED, PENDING, WAIT_SHOOT, WAIT_SELECT, ENDED, CLOSED.
     */
    private String status;
    /**
     * "group" for a group order.
     */
    private String type;
    /**
     * Each element is a full User, so parcelling an order also writes every field of each user,
     * the session token included.
     */
    private List<User> users;
    private int people_number;
    private String shoot_start_time;
    private String shoot_end_time;
    private String deadline;
    private String address1_name;
    private String address2_name;
    private String address3_name;
    private String address4;
    private String remarks;
    /**
     * Amounts are float, so a value such as 0.1 is held only approximately, and two amounts that
     * print the same may not compare equal.
     */
    private float total_amount;
    private float paid_amount;
    /**
     * May be null.
     */
    private Series series;

    public Order() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected Order(Parcel in) {
        order_id = in.readString();
        shoot_task_id = in.readString();
        name = in.readString();
        status = in.readString();
        type = in.readString();
        // Rebuilds the list with User.CREATOR; a null list written by writeTypedList comes back as
        // null rather than empty.
        users = in.createTypedArrayList(User.CREATOR);
        people_number = in.readInt();
        shoot_start_time = in.readString();
        shoot_end_time = in.readString();
        deadline = in.readString();
        address1_name = in.readString();
        address2_name = in.readString();
        address3_name = in.readString();
        address4 = in.readString();
        remarks = in.readString();
        total_amount = in.readFloat();
        paid_amount = in.readFloat();
        // The class loader of Series is passed so the framework can find the Series class; a null
        // series written by writeParcelable reads back as null.
        series = in.readParcelable(Series.class.getClassLoader());
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getShoot_task_id() {
        return shoot_task_id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Changes the status in place only; nothing here checks that the new value is one of the
     * documented states.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public List<User> getUsers() {
        return users;
    }

    public int getPeople_number() {
        return people_number;
    }

    public String getShoot_start_time() {
        return shoot_start_time;
    }

    public String getShoot_end_time() {
        return shoot_end_time;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getAddress1_name() {
        return address1_name;
    }

    public String getAddress2_name() {
        return address2_name;
    }

    public String getAddress3_name() {
        return address3_name;
    }

    public String getAddress4() {
        return address4;
    }

    public String getRemarks() {
        return remarks;
    }

    public float getTotal_amount() {
        return total_amount;
    }

    public float getPaid_amount() {
        return paid_amount;
    }

    public Series getSeries() {
        return series;
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_id);
        dest.writeString(shoot_task_id);
        dest.writeString(name);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeTypedList(users);
        dest.writeInt(people_number);
        dest.writeString(shoot_start_time);
        dest.writeString(shoot_end_time);
        dest.writeString(deadline);
        dest.writeString(address1_name);
        dest.writeString(address2_name);
        dest.writeString(address3_name);
        dest.writeString(address4);
        dest.writeString(remarks);
        dest.writeFloat(total_amount);
        dest.writeFloat(paid_amount);
        // flags is passed on so the series is written under the same flags as the order.
        dest.writeParcelable(series, flags);
    }
}
