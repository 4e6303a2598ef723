/*
 * Holds a photographer's profile and quota figures as NetApi.getUserBaseInfo returns them:
 * identity and display fields, used and total counters for storage space, live sessions and group
 * orders, and a list of serve areas. It is a plain mutable bean with one getter and one setter per
 * field and no logic, so any value is stored as given, even a negative or inconsistent one. Unset
 * numeric fields read as 0 and unset object fields as null, so callers cannot tell a missing count
 * from a real zero.
 */
package com.calvonex.photo.model;

import java.util.ArrayList;

public class UserBaseInfo {

    private String sys_user_id;
    private String username;
    private String first_name;
    private String nick_name;
    private String mobile_number;
    private String icon_photo_key;
    /**
     * Storage counters are long while the other quotas are int, so space figures above the int
     * limit of 2,147,483,647 still fit; no unit is fixed here.
     */
    private long used_space;
    /**
     * Live and group-order quotas come as used and total pairs, but nothing here keeps used at or
     * below total, so a remaining count such as total 5 minus used 7 can come out as -2.
     */
    private int used_live_count;
    private int total_live_count;
    private int used_group_order;
    private int total_group_order;
    private long total_space;
    private String invitation_code;
    private String auth_status;
    /**
     * Kept as a String even though it names a count, so callers must parse it and handle null or
     * non-numeric text themselves.
     */
    private String works_count;
    private String personality_signature;
    /**
     * The setter stores the caller's list itself and the getter returns that same reference, so an
     * edit made through either side shows up in the bean.
     */
    private ArrayList<Area> serve_areas;

    public String getPersonality_signature() {
        return personality_signature;
    }

    public void setPersonality_signature(String personality_signature) {
        this.personality_signature = personality_signature;
    }

    public String getSys_user_id() {
        return sys_user_id;
    }

    public void setSys_user_id(String sys_user_id) {
        this.sys_user_id = sys_user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getIcon_photo_key() {
        return icon_photo_key;
    }

    public void setIcon_photo_key(String icon_photo_key) {
        this.icon_photo_key = icon_photo_key;
    }

    public long getUsed_space() {
        return used_space;
    }

    public void setUsed_space(long used_space) {
        this.used_space = used_space;
    }

    public int getUsed_live_count() {
        return used_live_count;
    }

    public void setUsed_live_count(int used_live_count) {
        this.used_live_count = used_live_count;
    }

    public int getTotal_live_count() {
        return total_live_count;
    }

    public void setTotal_live_count(int total_live_count) {
        this.total_live_count = total_live_count;
    }

    public int getUsed_group_order() {
        return used_group_order;
    }

    public void setUsed_group_order(int used_group_order) {
        this.used_group_order = used_group_order;
    }

    public int getTotal_group_order() {
        return total_group_order;
    }

    public void setTotal_group_order(int total_group_order) {
        this.total_group_order = total_group_order;
    }

    public long getTotal_space() {
        return total_space;
    }

    public void setTotal_space(long total_space) {
        this.total_space = total_space;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    public void setInvitation_code(String invitation_code) {
        this.invitation_code = invitation_code;
    }

    public String getAuth_status() {
        return auth_status;
    }

    public void setAuth_status(String auth_status) {
        this.auth_status = auth_status;
    }

    public String getWorks_count() {
        return works_count;
    }

    public void setWorks_count(String works_count) {
        this.works_count = works_count;
    }

    public ArrayList<Area> getServe_areas() {
        return serve_areas;
    }

    public void setServe_areas(ArrayList<Area> serve_areas) {
        this.serve_areas = serve_areas;
    }
}
