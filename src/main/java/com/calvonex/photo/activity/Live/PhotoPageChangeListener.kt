/*
 * Keeps the big-image dialog's download button in sync with whichever photo the endless pager has
 * settled on. On each selection it maps the pager position back to an index in the activity's
 * photos, stores that index in the button's tag, and swaps the status subscription held in the
 * shared Ref cell for one on that photo's download URL. Incoming status events then set the
 * button's label and enabled state, using the same flag rules as PageDownloadConsumer.
 */
package com.calvonex.photo.activity.Live

import android.app.Dialog
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.calvonex.photo.R
import com.calvonex.photo.network.ApiManager
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import zlc.season.rxdownload2.RxDownload
import zlc.season.rxdownload2.entity.DownloadEvent
import zlc.season.rxdownload2.entity.DownloadFlag

internal class PhotoPageChangeListener(private val dialog: Dialog, private val startIndex: Int, private val disposable: Ref.ObjectRef<Disposable?>, private val setup: BigImageClickListener) : ViewPager.OnPageChangeListener {
    /**
     * Scroll progress and scroll state are not needed here. Only a settled selection rebinds the
     * button.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(pos: Int) {
        // The page offset from startIndex is added to the photo first opened, and size*10000 is
        // added so Kotlin's % never sees a negative sum. For example, with 5 photos, position 2
        // and pos = startIndex-3: (2-3+50000)%5 = 4, which wraps to the last photo. photos must
        // not be empty.
        val realPosition = (setup.position + (pos - startIndex) + setup.adapter.activity.photos.size * 10000) % setup.adapter.activity.photos.size

        val view = dialog.findViewById<TextView>(R.id.bigimage_btn1)
        // The button's tag always holds the real index of the photo currently shown.
        view.tag = realPosition



        // Disposing the old subscription stops events for the previously shown photo from
        // overwriting the button.
        if (disposable.element != null) {
            disposable.element?.let { disp ->
                if (!disp.isDisposed)
                    disp.dispose()
            }
        }
        disposable.element = RxDownload.getInstance(setup.adapter.activity)
            .receiveDownloadStatus(ApiManager.instance.generateDownloadUrl(setup.adapter.activity.photos[realPosition].photo_key))
            .subscribe(Consumer<DownloadEvent> {
                // download flags: STARTED in progress, COMPLETED finished
                when (it.flag) {
                    DownloadFlag.STARTED -> {
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).apply {
                            isEnabled = false
                            text = setup.adapter.activity.getString(R.string.downloading) + "  " + it.downloadStatus.percent
                        }
                    }
                    DownloadFlag.COMPLETED -> {
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).setText(R.string.downloaded)
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).isEnabled = false
                    }
                    else -> {
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).setText(R.string.download)
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).isEnabled = true
                    }
                }
            }, PageSelectErrorConsumer, PageSelectedCompleteAction)
    }
}
