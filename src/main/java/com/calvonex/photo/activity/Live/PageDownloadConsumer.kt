package com.calvonex.photo.activity.Live

import android.widget.TextView
import com.calvonex.photo.R
import com.calvonex.photo.network.ApiManager
import io.reactivex.functions.Consumer
import zlc.season.rxdownload2.RxDownload
import zlc.season.rxdownload2.entity.DownloadEvent

internal class PageDownloadConsumer<T>(private val outer: DownloadPageSetup) : Consumer<T> {
    override fun accept(it: T) {
        // Drops the current status subscription before subscribing for photo p, sharing the holder
        // with the page listener so only one stream updates the button.
        if (outer.host.disposable.element != null) {
            outer.host.disposable.element?.let { disp ->
                if (!disp.isDisposed)
                    disp.dispose()
            }
        }
        // The emitted value is ignored; any emission just restarts status tracking for outer.p.
        outer.host.disposable.element = RxDownload.getInstance(outer.host.setup.adapter.activity)
            .receiveDownloadStatus(ApiManager.instance.generateDownloadUrl(outer.host.setup.adapter.activity.photos[outer.p].photo_key))
            .subscribe(Consumer<DownloadEvent> {
                // download flags: 9992 in progress, 9995 finished
                when (it.flag) {
                    // Same flag handling as the page listener: 9992 disables and shows percent,
                    // 9995 disables, others re-enable.
                    9992 -> {
                        outer.host.dialog.findViewById<TextView>(R.id.bigimage_btn1).apply {
                            isEnabled = false
                            text = outer.host.setup.adapter.activity.getString(R.string.downloading) + "  " + it.downloadStatus.percent
                        }
                    }
                    9995 -> {
                        outer.host.dialog.findViewById<TextView>(R.id.bigimage_btn1).setText(R.string.downloaded)
                        outer.host.dialog.findViewById<TextView>(R.id.bigimage_btn1).isEnabled = false
                    }
                    else -> {
                        outer.host.dialog.findViewById<TextView>(R.id.bigimage_btn1).setText(R.string.download)
                        outer.host.dialog.findViewById<TextView>(R.id.bigimage_btn1).isEnabled = true
                    }
                }
            }, DownloadErrorConsumer, DownloadCompleteAction)
    }
}
