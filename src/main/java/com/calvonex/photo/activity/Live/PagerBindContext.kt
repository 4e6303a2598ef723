package com.calvonex.photo.activity.Live

/**
 * What the camera photo viewer's pager and page listener read: the uploaded-grid adapter and the
 * row that was tapped.
 */
interface PagerBindContext {
    val position: Int
    val adapter: TaskExecActivity.LivePhotoAdapter
}
