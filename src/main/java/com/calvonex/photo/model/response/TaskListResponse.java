package com.calvonex.photo.model.response;

/**
 * Reply of getPendingShootingTasks. No caller reads it, so it declares no field.
 */
public class TaskListResponse {
}
