/*
 * Completion callback that only writes an "onComplete" log entry through le.
 */
package com.calvonex.photo.activity.Live

import com.calvonex.photo.utils.le
import io.reactivex.functions.Action

object DownloadCompleteAction: Action {
    override fun run() {
        le("onComplete")
    }
}
