/*
 * Holds one task row as a plain bean that is not Parcelable. Location comes as three id and name
 * pairs plus a free-text address4. Each id and name has its own setter and is stored on its own,
 * so nothing keeps a name matching its id. shoot_task_id, type, order_id and address4 have no
 * setter, so they keep whatever value the object was built with.
 */
package com.calvonex.photo.model;

/**
 * A row of the task list and of the calendar day list. type is SHOOTING_TASK, APPOINTMENT_ORDER or
 * GROUP_ORDER; plan_shoot_time is an ISO-8601 UTC string.
 */
public class ShootingTask {

    private String shoot_task_id;
    private String type;
    /**
     * Stored independently of type; nothing here checks that it is set only for order rows.
     */
    private String order_id;
    /**
     * setCover_photo_key replaces the key the row arrived with.
     */
    private String cover_photo_key;
    private String task_name;
    private String address1;
    private String address1_name;
    private String address2;
    private String address2_name;
    private String address3;
    private String address3_name;
    private String address4;
    /**
     * Kept as the raw string; no parsing happens here, and setPlan_shoot_time stores whatever
     * string it is given.
     */
    private String plan_shoot_time;
    /**
     * A free string; setStatus does not check it against any set of states.
     */
    private String status;

    public String getShoot_task_id() {
        return shoot_task_id;
    }

    public String getType() {
        return type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getCover_photo_key() {
        return cover_photo_key;
    }

    public void setCover_photo_key(String cover_photo_key) {
        this.cover_photo_key = cover_photo_key;
    }

    public String getAddress4() {
        return address4;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress1_name() {
        return address1_name;
    }

    public void setAddress1_name(String address1_name) {
        this.address1_name = address1_name;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress2_name() {
        return address2_name;
    }

    public void setAddress2_name(String address2_name) {
        this.address2_name = address2_name;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getAddress3_name() {
        return address3_name;
    }

    public void setAddress3_name(String address3_name) {
        this.address3_name = address3_name;
    }

    public String getPlan_shoot_time() {
        return plan_shoot_time;
    }

    public void setPlan_shoot_time(String plan_shoot_time) {
        this.plan_shoot_time = plan_shoot_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
