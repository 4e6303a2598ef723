/*
 * Starts a download of one photo and mirrors its progress on a dialog button. A click picks a key
 * from keyList and asks for permission to write to external storage. Only if that permission is
 * granted does it hand the generated download URL to the RxDownload service. Once that call
 * succeeds, it subscribes to the status stream for the same URL and sets the button's text and
 * enabled state from each status. The current status subscription is kept in a shared Ref so that
 * a newer one replaces it.
 */
package com.calvonex.photo.activity.Live

import android.Manifest
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.calvonex.photo.R
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.ld
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import zlc.season.rxdownload2.RxDownload
import zlc.season.rxdownload2.entity.DownloadFlag

class DownloadClickListener(val dialog: Dialog, val keyList: MutableList<String>, val disposable: Ref.ObjectRef<Disposable?>, val scope: HolderBindScope): View.OnClickListener {

    override fun onClick(v: View) {
// The key is chosen the same way as in the other dialog listeners: tag 5 gives 5 % 3 = 2, so the
// key is keyList[2].
val key = keyList[(dialog.findViewById<TextView>(R.id.bigimage_btn1).tag as Int) % 3]
        ld("download: " + key)
        // If the permission is denied, the click ends here with no download and no message.
        RxPermissions(scope.ctx).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
            if (it){
                RxDownload.getInstance(scope.ctx).serviceDownload(ApiManager.getInstance().generateDownloadUrl(key))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Disposing the earlier status subscription first leaves a single
                            // stream writing to the button; element is null before the first
                            // download.
                            disposable.element?.apply {
                                if (!isDisposed) dispose()
                            }
                            // Errors on the status stream are logged by DownloadErrorConsumer and
                            // its completion by DownloadCompleteAction, while errors from starting
                            // the service download are dropped by IgnoreErrorConsumer.
                            disposable.element = RxDownload.getInstance(scope.ctx).receiveDownloadStatus(ApiManager.getInstance().generateDownloadUrl(key))
                                    .subscribe({
                                        // Flags STARTED and COMPLETED mean in progress and finished; any
                                        // other flag resets the button so the user can retry.
                                        when (it.flag) {
                                            // download in progress
                                            DownloadFlag.STARTED -> {
                                                dialog.findViewById<TextView>(R.id.bigimage_btn1).isEnabled = false
                                                // The button shows the downloading label, two spaces
                                                // and the status percent text, and it stays disabled
                                                // until a different flag arrives.
                                                dialog.findViewById<TextView>(R.id.bigimage_btn1).text = scope.ctx.getString(R.string.downloading) + "  " + it.downloadStatus.percent
                                            }
                                            // download finished
                                            DownloadFlag.COMPLETED -> {
                                                dialog.findViewById<TextView>(R.id.bigimage_btn1).setText(R.string.downloaded)
                                                dialog.findViewById<TextView>(R.id.bigimage_btn1).isEnabled = false
                                            }
                                            else -> {
                                                dialog.findViewById<TextView>(R.id.bigimage_btn1).setText(R.string.download)
                                                dialog.findViewById<TextView>(R.id.bigimage_btn1).isEnabled = true
                                            }
                                        }
                                    }, DownloadErrorConsumer, DownloadCompleteAction)
                        }, IgnoreErrorConsumer, EmptyAction)
            }
        }
    }
}
