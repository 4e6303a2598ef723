/*
 * Groups a shoot task id, the photo ids to recover, and a token.
 */
package com.calvonex.photo.model

data class CancelTrashPhotosBean(
    val shootTaskId: String, // 必填
    val recoveryPhotoIds: List<String>, // 必填
    val token: String // 必填
)
