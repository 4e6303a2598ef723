package com.calvonex.photo.model

/**
 * Token is nullable and defaults to empty, so the bean can be built first and the session token
 * set afterwards.
 */
data class CreateWorkBean(
    val title: String,//	true	string	作品标题
    val description: String,//	true	string	作品描述
    val coverPhotoKey: String,//	true	string	封面照片的对象Key。
    val isPrivate: Int,//	true	integer	公开性
    val works: List<WorkItem>,//	true	array	作品内容列表。
    val category: String,// string	批次标签

    var token: String?="",
)
