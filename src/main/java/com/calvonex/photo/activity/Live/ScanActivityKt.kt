/*
 * ScanActivity returns its scan outcome under this extras key and result code.
 */
package com.calvonex.photo.activity.Live

val SCAN_RESULT_KEY = "scan_result"
val SCAN_RESULT_CODE = 0x102
