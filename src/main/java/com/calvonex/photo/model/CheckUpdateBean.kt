/*
 * Holds the current Android version code and name, APK URL, and update description.
 */
package com.calvonex.photo.model

data class CheckUpdateBean(
    val android_current_version:Int,
    val android_current_version_name:String,
    val apk_url:String,
    val update_description:String
)
