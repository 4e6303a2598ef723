package com.calvonex.photo.model

/**
 * Count is the total reported separately, so it may exceed photos' size.
 */
data class GetTaskPhotosBean(
    val count: Int,// integer	照片总数。
    val photos: List<PhotosItem>// object	照片列表。
)
