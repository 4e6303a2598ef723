package com.calvonex.photo.activity.Live

/**
 * The camera screen the photo viewer's buttons act for (hidden and deleted keys, the task).
 */
interface HolderBindScope {
    val ctx: TaskExecActivity
}
