/*
 * Opens a full-screen dialog that pages through the activity's photos at full size, starting from
 * the tapped thumbnail, with buttons to download, hide or delete the photo on screen. The pager
 * adapter and page-change listener share the dialog, the start index and this listener. The
 * page-change listener and the download consumer also share a mutable holder for the running
 * download. All three action buttons read the current photo index from the first button's tag. A
 * hide or delete changes local state only after the server call succeeds: the photo is removed
 * from the activity's list, the matching counter is raised and shown, and the dialog closes.
 */
package com.calvonex.photo.activity.Live

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.calvonex.photo.R
import com.calvonex.photo.network.ApiException
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.showConfirmDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import zlc.season.rxdownload2.RxDownload

class BigImageClickListener(val adapter : LiveDetailActivity.LivePhotoAdapter, private val holder : LiveDetailActivity.LivePhotoViewHolder, val position: Int) : View.OnClickListener {
    override fun onClick(it: View) {
        val dialog = Dialog(adapter.activity, R.style.fullScreenDialog)
        dialog.setContentView(R.layout.bigimage_display)
        dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // start near the middle of the looping pager, aligned to the clicked photo
        val startIndex = position + (Integer.MAX_VALUE - Integer.MAX_VALUE % adapter.activity.photos.size) / 2
        // With 3 photos, MAX_VALUE % 3 is 1, so the base is (2147483647 - 1) / 2 = 1073741823, a
        // multiple of 3, and tapping position 2 opens page 1073741825; an empty photo list makes
        // the modulo divide by zero.
        dialog.findViewById<ViewPager>(R.id.bigimage_display).adapter = PhotoPagerAdapter(dialog, startIndex, this)
        // A Ref holder lets the page-change listener and the download consumer read and replace
        // the same Disposable after onClick has returned; it starts empty.
        val downloadTask = Ref.ObjectRef<Disposable?>()
        downloadTask.element = null

        dialog.findViewById<ViewPager>(R.id.bigimage_display).addOnPageChangeListener(PhotoPageChangeListener(dialog, startIndex, downloadTask, this))
        // The clicked photo's index, for a single photo, where no page selection follows.
        dialog.findViewById<TextView>(R.id.bigimage_btn1).tag = position
        dialog.findViewById<ViewPager>(R.id.bigimage_display).currentItem = startIndex
        // Keeps one page on each side of the visible one built, so neighbours are ready when
        // swiping.
        dialog.findViewById<ViewPager>(R.id.bigimage_display).offscreenPageLimit = 1

        dialog.findViewById<ImageView>(R.id.bigimage_back).setOnClickListener(DismissDialogClickListener(dialog))

        dialog.findViewById<TextView>(R.id.bigimage_btn1).setOnClickListener({
            // Every action button reads the index from this tag, so it must hold the index into
            // photos of the page on screen.
            val p = dialog.findViewById<TextView>(R.id.bigimage_btn1).tag as Int
            // The download starts only when write access to external storage is granted; a refusal
            // does nothing.
            RxPermissions(adapter.activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                if (it) {
                    // The URL is built from the photo's key; the download runs on the io scheduler
                    // and delivers results on the main thread to a consumer that also holds the
                    // shared task holder and index p.
                    RxDownload.getInstance(adapter.activity)
                            .serviceDownload(ApiManager.getInstance().generateDownloadUrl(adapter.activity.photos[p].photo_key))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(PageDownloadConsumer<Any>(dialog, downloadTask, this, p), DownloadErrorConsumer, DownloadCompleteAction)
                }
            }
        })

        dialog.findViewById<TextView>(R.id.bigimage_btn2).setOnClickListener {
            val p = dialog.findViewById<TextView>(R.id.bigimage_btn1).tag as Int
            showConfirmDialog(adapter.activity, content = adapter.activity.getString(R.string.hide_one_confirm)) {
                val progressDialog = ProgressDialog.show(adapter.activity, "", adapter.activity.getString(R.string.hiding_photos))
                // Sends a list holding just this photo's id; p is read before the confirm dialog,
                // so the list must not change meanwhile for removeAt(p) to remove the same photo.
                ApiManager.getInstance().hidePhotos(adapter.activity.taskId, listOf(adapter.activity.photos[p].photo_id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ r : Map<Any, Any> ->
                            progressDialog.dismiss()
                            adapter.activity.photos.removeAt(p)
                            adapter.activity.photosAdapter.notifyDataSetChanged()
                            // task must be non-null here, or the !! throws after the photo has
                            // already been removed from the list.
                            adapter.activity.task!!.hidePhotoCount += 1
                            dialog.dismiss()
                            adapter.activity.findViewById<TextView>(R.id.livedetail_hide_count).text = "${adapter.activity.task!!.hidePhotoCount}"
                        }, {
                            progressDialog.dismiss()
                            // An ApiException carries a server message to show; any other error
                            // shows the generic failure text.
                            if (it is ApiException) adapter.activity.showToast(it.displayMessage) else adapter.activity.showToast(R.string.hide_photos_failure)
                        })
            }
        }

        dialog.findViewById<TextView>(R.id.bigimage_btn3).setOnClickListener {
            val p = dialog.findViewById<TextView>(R.id.bigimage_btn1).tag as Int
            showConfirmDialog(adapter.activity, content = adapter.activity.getString(R.string.delete_one_confirm)) {
                val progressDialog = ProgressDialog.show(adapter.activity, "", adapter.activity.getString(R.string.deleting_photos))
                // Same flow as hiding, but through deleteTaskPhotos and the trash counter.
                ApiManager.getInstance().deleteTaskPhotos(adapter.activity.taskId, listOf(adapter.activity.photos[p].photo_id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ r : Map<Any, Any> ->
                            progressDialog.dismiss()
                            adapter.activity.photos.removeAt(p)
                            adapter.activity.photosAdapter.notifyDataSetChanged()
                            adapter.activity.task!!.deletedPhotoCount += 1
                            dialog.dismiss()
                            adapter.activity.findViewById<TextView>(R.id.livedetail_trash_count).text = "${adapter.activity.task!!.deletedPhotoCount}"
                        }, {
                            progressDialog.dismiss()
                            if (it is ApiException) adapter.activity.showToast(it.displayMessage) else adapter.activity.showToast(R.string.delete_photos_failure)
                        })
            }
        }

        dialog.show()
    }
}
