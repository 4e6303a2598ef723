/*
 * Release log entry holding releaser, time, start and end numbers, a count, and a status that
 * defaults to null.
 */
package com.calvonex.photo.model

data class CardRecord(
    val log_id:String,
    val shoot_task_id:String,
    val released_by:String,
    val release_time:String,
    val start_number:Long,
    val end_number:Long,
    val count:Long,
    val status: String? = null  // 卡片状态
)
