/*
 * Loads upload counts off the main thread and then switches the task screen into its connected
 * state. It is used as a no-argument callback, and each invoke starts one fetch.
 */
package com.calvonex.photo.activity.Live

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.calvonex.photo.R
import com.calvonex.photo.utils.le
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ConnectedDataLoader(
        private val activity: TaskExecActivity,
        private val cameraNotFoundDialog: Dialog
) : () -> Unit {
    override fun invoke() {
        // RxJava 2 rejects a null callable result, so a missing data service reaches the error
        // callback, which logs the message or an empty string.
        Observable.fromCallable {
            activity.dataService?.getUploadingHandles()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (cameraNotFoundDialog.isShowing) {
                        cameraNotFoundDialog.dismiss()
                    }
                    // Hides the banner and list cover that NotConnectedHandler shows. The pair's
                    // first value becomes the uploading count and its second the uploaded count.
                    activity.findViewById<TextView>(R.id.task_exec_notconnected).visibility = View.GONE
                    activity.findViewById<View>(R.id.list_cover).visibility = View.GONE
                    activity.uploadingCount = it!!.first
                    activity.uploadedCount = it.second
                }, { le(it.message ?: "") })
    }
}
