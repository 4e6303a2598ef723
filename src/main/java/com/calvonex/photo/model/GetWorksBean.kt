package com.calvonex.photo.model

/**
 * Count is the total reported separately, so it may exceed works' size.
 */
data class GetWorksBean(
    val count: Int,// integer	作品总数。
    val works: List<WorkBean>// object	作品列表。
)
