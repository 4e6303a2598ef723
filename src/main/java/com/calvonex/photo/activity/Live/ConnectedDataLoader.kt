package com.calvonex.photo.activity.Live

import android.view.View
import android.widget.TextView
import com.calvonex.photo.R
import com.calvonex.photo.utils.le
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ConnectedDataLoader(
        private val outer: ServiceConnectionHandler
) : () -> Unit {
    override fun invoke() {
        // A null dataService gives a null value. RxJava 2 treats a null from fromCallable as an
        // error, so the error handler runs.
        Observable.fromCallable {
            outer.outer.outer.dataService?.uploadingHandles_2
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Dismiss the not-found dialog, because the connection now exists.
                    if (outer.cameraNotFoundDialog.isShowing) {
                        outer.cameraNotFoundDialog.dismiss()
                    }
                    outer.outer.outer.findViewById<TextView>(R.id.task_exec_notconnected).visibility = View.GONE
                    outer.outer.outer.findViewById<View>(R.id.list_cover).visibility = View.GONE
                    // The first element of the pair is the uploading count and the second is the
                    // uploaded count.
                    outer.outer.outer.setUploadingCount(it!!.first)
                    outer.outer.outer.setUploadedCount(it.second)
                }, { le(it.message ?: "") })
    }
}
