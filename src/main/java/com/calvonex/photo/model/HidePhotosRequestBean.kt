package com.calvonex.photo.model

/**
 * Hides photos of a shoot task by ID; all three fields are required.
 */
data class HidePhotosRequestBean(
    val shootTaskId: String,//	是	string	拍摄任务ID。
    val hidePhotoIds: List<String>,//	是	string	隐藏照片的ID列表。
    val token: String,//	是	string	会话令牌。
)
