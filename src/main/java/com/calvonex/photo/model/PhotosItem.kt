package com.calvonex.photo.model

/**
 * 图片
 */
data class PhotosItem(
    val from_db: Any? = null,
    val photo_hash: String? = null,
    val visit_count: Int? = null,
    val thumbnail: String? = null,
    val photo_id: String,
    val large: String? = null,
    val file_name: String? = null,
    val shoot_time: Any? = null,
    val photo_key: String? = null,
    val lens: Any? = null,
    val file_size: Int? = null,
    val photographer_id: String? = null,
    val shoot_task_id: String? = null,
    val download_count: Int? = null,
    val upload_time: String? = null,
    val photo_height: Int? = null,
    val camera: String? = null,
    val seq: Int? = null,
    val photo_width: Int? = null,
    val status: String? = null,
    val update_time: String? = null
)
