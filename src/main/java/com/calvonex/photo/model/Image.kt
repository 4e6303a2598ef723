package com.calvonex.photo.model

import android.graphics.Bitmap

//status 初始为 -1
data class Image constructor(
    val handle: Int,
    var status: Int = -1,
    val percent: Int=0,
    val thumb: Bitmap? = null,
    val name: String = "",
    val create_time: String = "",
    val size: Int = -1,
    val key: String = ""
)
