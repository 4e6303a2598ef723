/*
 * Immutable value holding an object's byte size, hash, key and MIME type.
 */
package com.calvonex.photo.model

data class QiniuFetchBean(
    val fsize : Int,
    val hash : String,
    val key : String,
    val mimeType : String
){

}
