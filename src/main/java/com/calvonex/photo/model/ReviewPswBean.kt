/*
 * Immutable record tying a review log and shoot task to a password and its creator.
 */
package com.calvonex.photo.model

data class ReviewPswBean(
    val review_log_id : String,
    val shoot_task_id : String,
    val password : String,
    val create_by : String,
    val create_time : String
)
