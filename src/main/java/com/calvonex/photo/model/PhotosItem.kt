package com.calvonex.photo.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

/**
 * 图片
 */
@Parcelize
data class PhotosItem(
    val from_db: @RawValue Any? = null,
    val photo_hash: String? = null,
    val visit_count: Int? = null,
    val thumbnail: String? = null,
    val photo_id: String,
    val large: String? = null,
    val file_name: String? = null,
    val shoot_time: @RawValue Any? = null,
    val photo_key: String? = null,
    val lens: @RawValue Any? = null,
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
    val update_time: String? = null,
    val hided: Boolean = false,
    val deleted: Boolean = false,
    val watermark_key: String? = null,
    val original_key: String? = null
) : Parcelable
