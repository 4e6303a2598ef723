package com.calvonex.photo.model

/**
 * Same removal as the ID variant, but photos are named by object key.
 */
data class DeleteTaskPhotosByKeyBean(
    val token: String,
    val shootTaskId: String,// string	拍摄任务ID。
    val deletePhotoKeys: List<String>// string	要删除的照片的对象Key列表。
)
