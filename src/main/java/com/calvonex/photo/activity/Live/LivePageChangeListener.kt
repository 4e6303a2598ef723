/*
 * Keeps the image viewer dialog's action buttons in step with the selected pager page. On each
 * selection it reads that page's key from keyList by slot (position % 3, so position 7 reads slot
 * 1). It labels the hide and delete buttons from the activity's hidden and deleted key sets. It
 * then replaces the single download-status subscription held in the shared disposable reference
 * with one for that key's download URL, and that subscription drives the download button's text
 * and enabled state.
 */
package com.calvonex.photo.activity.Live

import android.app.Dialog
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.calvonex.photo.R
import com.calvonex.photo.network.ApiManager
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref
import zlc.season.rxdownload2.RxDownload
import zlc.season.rxdownload2.entity.DownloadFlag

/**
 * disposable is a reference cell passed in from outside, so the one live download-status
 * subscription survives between selections and can be disposed on the next one.
 */
class LivePageChangeListener(private val dialog: Dialog, private val keyList: List<String>, private val disposable: Ref.ObjectRef<Disposable?>, private val bindContext: PagerBindContext) : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Records the selected pager position on the download button's tag, replacing the previous
        // page's position.
        dialog.findViewById<TextView>(R.id.bigimage_btn1).tag = position
        // Reads the key that instantiateItem wrote into the same slot; it is stale until that
        // page's image has arrived, when the pager adapter calls this again.
        keyList[position % 3].apply {
            // Button 2 reads show when the key is in hidedKeys and hide otherwise; button 3 reads
            // recovery when the key is in deletedKeys and delete otherwise.
            if (bindContext.adapter.ctx.hidedKeys.contains(keyList[position % 3])) {
                dialog.findViewById<TextView>(R.id.bigimage_btn2).text = bindContext.adapter.ctx.getString(R.string.show)
            } else {
                dialog.findViewById<TextView>(R.id.bigimage_btn2).text = bindContext.adapter.ctx.getString(R.string.hide)
            }
            if (bindContext.adapter.ctx.deletedKeys.contains(keyList[position % 3])) {
                dialog.findViewById<TextView>(R.id.bigimage_btn3).text = bindContext.adapter.ctx.getString(R.string.recovery)
            } else {
                dialog.findViewById<TextView>(R.id.bigimage_btn3).text = bindContext.adapter.ctx.getString(R.string.delete)
            }
            // Only one status stream is followed at a time; disposing the previous page's
            // subscription stops its events from relabelling the download button after the page
            // has changed.
            if (disposable.element != null && !disposable.element!!.isDisposed) {
                disposable.element?.dispose()
            }
            // Status is looked up by the download URL built from the page key, so two pages whose
            // keys are equal show the same status; each emission rewrites the download button.
            disposable.element = RxDownload.getInstance(bindContext.adapter.ctx).receiveDownloadStatus(ApiManager.getInstance().generateDownloadUrl(this)).subscribe({
                when (it.flag) {
                    // download in progress
                    DownloadFlag.STARTED -> {
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).isEnabled = false
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).text = bindContext.adapter.ctx.getString(R.string.downloading) + "  " + it.downloadStatus.percent
                    }
                    // download finished
                    DownloadFlag.COMPLETED -> {
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).setText(R.string.downloaded)
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).isEnabled = false
                    }
                    else -> {
                        // Every flag other than started and completed re-enables the button with
                        // its plain download label.
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).setText(R.string.download)
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).isEnabled = true
                    }
                }
            }, PageSelectErrorConsumer, PageSelectedCompleteAction)
        }
    }

}
