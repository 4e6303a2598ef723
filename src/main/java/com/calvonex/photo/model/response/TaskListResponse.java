package com.calvonex.photo.model.response;

/**
 * Reply of getPendingShootingTasks. Nothing in the first commit reads it, so it declares no
 * field.
 */
public class TaskListResponse {
}
