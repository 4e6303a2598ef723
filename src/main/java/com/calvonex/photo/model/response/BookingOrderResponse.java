/*
 * Result of NetApi.createGroupOrder, carrying the ids of the new group order and its shoot task;
 * both stay null until set.
 */
package com.calvonex.photo.model.response;

public class BookingOrderResponse {

    private String group_order_id;
    private String shoot_task_id;

    public String getGroup_order_id() {
        return group_order_id;
    }

    public void setGroup_order_id(String group_order_id) {
        this.group_order_id = group_order_id;
    }

    public String getShoot_task_id() {
        return shoot_task_id;
    }

    public void setShoot_task_id(String shoot_task_id) {
        this.shoot_task_id = shoot_task_id;
    }
}
