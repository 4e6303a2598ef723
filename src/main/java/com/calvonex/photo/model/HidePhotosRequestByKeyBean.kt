package com.calvonex.photo.model

/**
 * Same hiding as the ID variant, but photos are named by key.
 */
data class HidePhotosRequestByKeyBean(
    val shootTaskId: String,//	是	string	拍摄任务ID。
    val hidePhotoKeys: List<String>,//	是	string	隐藏照片的Key列表。
    val token: String,//	是	string	会话令牌。
)
