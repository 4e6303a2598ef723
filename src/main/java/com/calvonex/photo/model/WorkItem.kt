/*
 * Immutable value pairing a sequence number with a photo's key, hash and optional content.
 */
package com.calvonex.photo.model

data class WorkItem(val seq: Int, val photoKey: String, val photoHash: String, val content: String?)
