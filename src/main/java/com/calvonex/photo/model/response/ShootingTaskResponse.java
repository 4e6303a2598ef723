package com.calvonex.photo.model.response;

import com.calvonex.photo.model.ShootingTask;

import java.util.List;

/**
 * A page of shooting tasks; count is the server total, so it may exceed tasks' size.
 */
public class ShootingTaskResponse {

    private List<ShootingTask> tasks;
    private int count;

    public List<ShootingTask> getTasks() {
        return tasks;
    }

    public int getCount() {
        return count;
    }
}
