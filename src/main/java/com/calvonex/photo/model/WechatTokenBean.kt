/*
 * Holds token-response fields; each defaults to null, so any absent value stays null.
 */
package com.calvonex.photo.model

data class WechatTokenBean(
        val access_token: String? = null,
        val refresh_token: String? = null,
        val unionid: String? = null,
        val openid: String? = null,
        val scope: String? = null,
        val expires_in: Int? = null
)
