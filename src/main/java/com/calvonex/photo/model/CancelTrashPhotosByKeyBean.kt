package com.calvonex.photo.model

/**
 * 取消删除照片请求参数
 */
data class CancelTrashPhotosByKeyBean(
    val shootTaskId: String, // 必填
    val recoveryPhotoKeys: List<String>, // 必填
    val token: String // 必填
)
