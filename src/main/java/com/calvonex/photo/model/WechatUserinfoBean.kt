/*
 * Holds user-profile fields, which are nullable and default to null.
 */
package com.calvonex.photo.model

/**
 * isRegistered alone is a mutable, non-null flag that defaults to false.
 */
data class WechatUserinfoBean(
        val country: String? = null,
        val unionid: String? = null,
        val province: String? = null,
        val city: String? = null,
        val openid: String? = null,
        val sex: Int? = null,
        val nickname: String? = null,
        val headimgurl: String? = null,
        val privilege: List<String>? = null,
        var isRegistered: Boolean = false
)
