package com.calvonex.photo.model

/**
 * 取消隐藏照片请求参数
 */
data class CancelHidePhotosByKeyBean(
    val shootTaskId: String, // 必填
    val hidePhotoKeys: List<String>, // 必填
    val token: String // 必填
)
