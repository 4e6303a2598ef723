/*
 * Wraps the single shoot-task id returned when NetApi joins or creates a shooting task.
 */
package com.calvonex.photo.model.response;

public class ShootTaskIdResponse {
    private String shoot_task_id;

    public String getShoot_task_id() {
        return shoot_task_id;
    }

    public void setShoot_task_id(String shoot_task_id) {
        this.shoot_task_id = shoot_task_id;
    }
}
