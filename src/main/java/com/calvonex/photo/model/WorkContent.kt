/*
 * Holds one content entry; only content may be null.
 */
package com.calvonex.photo.model

data class WorkContent(
        val seq: Int,
        val photo_key: String,
        val content: String?
)
