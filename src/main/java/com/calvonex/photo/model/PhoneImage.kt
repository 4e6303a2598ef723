/*
 * Immutable record of a phone image's path, name, size, status and progress.
 */
package com.calvonex.photo.model

data class PhoneImage (
        val path: String,
        val image_name: String,
        val image_size: Long,
        val status: Int,
        val progress: Int
)
