/*
 * Binds the big-image dialog's download button to the download status of photo p each time an
 * upstream value arrives. The previous status subscription is kept in a Ref cell handed in by the
 * caller, and it is disposed before the new one is stored, so only one subscription drives the
 * button at a time. Status events set the button's state: STARTED disables it and shows the
 * percent, COMPLETED disables it with the finished label, and every other flag re-enables it as a
 * plain download button.
 */
package com.calvonex.photo.activity.Live

import android.app.Dialog
import android.widget.TextView
import com.calvonex.photo.R
import com.calvonex.photo.network.ApiManager
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import zlc.season.rxdownload2.RxDownload
import zlc.season.rxdownload2.entity.DownloadEvent
import zlc.season.rxdownload2.entity.DownloadFlag

/**
 * p is used directly as an index into the activity's photos, so it must be within that list's
 * bounds.
 */
internal class PageDownloadConsumer<T>(private val dialog: Dialog, private val disposable: Ref.ObjectRef<Disposable?>, private val setup: BigImageClickListener, private val p: Int) : Consumer<T> {
    override fun accept(it: T) {
        // The cell is null before the first subscription. An already disposed subscription is
        // skipped rather than disposed again.
        if (disposable.element != null) {
            disposable.element?.let { disp ->
                if (!disp.isDisposed)
                    disp.dispose()
            }
        }
        // The emitted value is ignored; any emission just restarts status tracking for p.
        disposable.element = RxDownload.getInstance(setup.adapter.activity)
            .receiveDownloadStatus(ApiManager.instance.generateDownloadUrl(setup.adapter.activity.photos[p].photo_key))
            .subscribe(Consumer<DownloadEvent> {
                // download flags: STARTED in progress, COMPLETED finished
                when (it.flag) {
                    // Same flag handling as the page listener: STARTED disables and shows percent,
                    // COMPLETED disables, others re-enable.
                    DownloadFlag.STARTED -> {
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).apply {
                            isEnabled = false
                            // The label is the downloading string, two spaces, then the percent
                            // exactly as the status reports it.
                            text = setup.adapter.activity.getString(R.string.downloading) + "  " + it.downloadStatus.percent
                        }
                    }
                    DownloadFlag.COMPLETED -> {
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).setText(R.string.downloaded)
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).isEnabled = false
                    }
                    else -> {
                        // Any flag other than STARTED or COMPLETED hands the button back to the
                        // user so the download can be started.
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).setText(R.string.download)
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).isEnabled = true
                    }
                }
            }, DownloadErrorConsumer, DownloadCompleteAction)
    }
}
