/*
 * Holds one work's metadata plus its list of WorkContent entries.
 */
package com.calvonex.photo.model

/**
 * All fields are required and non-null, with no defaults.
 */
data class WorkBean(
        val work_id: String,
        val create_by: String,
        val create_time: String,
        val status: String,
        val title: String,
        val category: String,
        val description: String,
        val cover_photo_key: String,
        val visit_count: Int,
        val is_private: Int,
        val contents: List<WorkContent>
)
