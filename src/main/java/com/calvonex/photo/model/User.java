/*
 * Represents the signed-in photographer and can travel inside an intent as a Parcelable, including
 * inside an Order's user list. Most fields have a getter and a setter with no checks; serve_areas,
 * personality_signature, invitation_code and icon_photo_url have only getters. writeToParcel
 * writes all twenty-one fields, token and psw included, and the Parcel constructor reads them back
 * in the same sequence, so the two lists must be kept in step whenever a field is added.
 */
package com.calvonex.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The signed-in photographer, as returned by sign-in and kept in the User table. Field names stay
 * in snake case, matching the keys the response carries. token is the session token that every
 * call sends. Parcelable because an Order carries its users through an intent.
 */
public class User implements Parcelable {

    private String sys_user_id;
    private String sex;
    private String last_name;
    /**
     * Written to every parcel of this user, so any intent that carries a User, or an Order holding
     * users, also carries this token.
     */
    private String token;
    private String update_time;
    private String role;
    private String create_time;
    /**
     * icon_photo_key and icon_photo_url are stored separately, and nothing here keeps one in step
     * with the other.
     */
    private String icon_photo_key;
    private String partner_id;
    private String nick_name;
    private String updated_by;
    private String mobile_number;
    private String first_name;
    private String username;
    private String status;
    /**
     * 1 marks the user signed in automatically at the next start.
     */
    private int auto_login;
    /**
     * Held as a plain String and written to the parcel like every other field.
     */
    private String psw;
    /**
     * Areas the photographer serves; not stored in the User table, so null for a user read back
     * from the database.
     */
    private List<Area> serve_areas;
    private String personality_signature;
    private String invitation_code;
    private String icon_photo_url;

    public User() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected User(Parcel in) {
        sys_user_id = in.readString();
        sex = in.readString();
        last_name = in.readString();
        token = in.readString();
        update_time = in.readString();
        role = in.readString();
        create_time = in.readString();
        icon_photo_key = in.readString();
        partner_id = in.readString();
        nick_name = in.readString();
        updated_by = in.readString();
        mobile_number = in.readString();
        first_name = in.readString();
        username = in.readString();
        status = in.readString();
        // The only int in the sequence; it sits between status and psw on both the write and the
        // read side, and a type or position mismatch would give wrong values without any error.
        auto_login = in.readInt();
        psw = in.readString();
        // Rebuilds the areas with Area.CREATOR; a null list is written as null and comes back null
        // rather than empty, so callers still need the null check after a round trip.
        serve_areas = in.createTypedArrayList(Area.CREATOR);
        personality_signature = in.readString();
        invitation_code = in.readString();
        icon_photo_url = in.readString();
    }

    public String getSys_user_id() {
        return sys_user_id;
    }

    public void setSys_user_id(String sys_user_id) {
        this.sys_user_id = sys_user_id;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getIcon_photo_key() {
        return icon_photo_key;
    }

    public void setIcon_photo_key(String icon_photo_key) {
        this.icon_photo_key = icon_photo_key;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUpdated_by() {
        return updated_by;
    }

    public void setUpdated_by(String updated_by) {
        this.updated_by = updated_by;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAuto_login() {
        return auto_login;
    }

    public void setAuto_login(int auto_login) {
        this.auto_login = auto_login;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    /**
     * Returns the list itself, so edits by a caller change this user.
     */
    public List<Area> getServe_areas() {
        return serve_areas;
    }

    public String getPersonality_signature() {
        return personality_signature;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    public String getIcon_photo_url() {
        return icon_photo_url;
    }

    /**
     * Android looks up this public static field by name to rebuild a User from a parcel, and
     * Order's Parcel constructor passes it to createTypedArrayList.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sys_user_id);
        dest.writeString(sex);
        dest.writeString(last_name);
        dest.writeString(token);
        dest.writeString(update_time);
        dest.writeString(role);
        dest.writeString(create_time);
        dest.writeString(icon_photo_key);
        dest.writeString(partner_id);
        dest.writeString(nick_name);
        dest.writeString(updated_by);
        dest.writeString(mobile_number);
        dest.writeString(first_name);
        dest.writeString(username);
        dest.writeString(status);
        dest.writeInt(auto_login);
        dest.writeString(psw);
        // writeTypedList calls each Area's own writeToParcel, so a change to Area's parcel layout
        // also changes this user's layout.
        dest.writeTypedList(serve_areas);
        dest.writeString(personality_signature);
        dest.writeString(invitation_code);
        dest.writeString(icon_photo_url);
    }
}
