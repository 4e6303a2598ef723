package com.calvonex.photo.model

/**
 * Removes photos from a shoot task by photo ID; token is required.
 */
data class DeleteTaskPhotosByIdBean(
    val token: String,
    val shootTaskId: String,// string	拍摄任务ID。
    val deletePhotoIds: List<String>// string	要删除的照片的ID列表。
)
