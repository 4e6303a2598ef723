package com.calvonex.photo.activity.Live

import android.Manifest
import android.app.ProgressDialog
import android.view.View
import android.widget.TextView
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.utils.Etag
import com.tbruyelle.rxpermissions2.RxPermissions
import com.calvonex.photo.R
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.le
import com.calvonex.photo.utils.showConfirmDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.jvm.internal.Ref
import zlc.season.rxdownload2.RxDownload
import zlc.season.rxdownload2.entity.DownloadEvent
import zlc.season.rxdownload2.entity.DownloadFlag

// Action
object CompleteLogAction : Action {
    override fun run() {
        le("onComplete")
    }
}

// Consumer
object ErrorIgnoreConsumer : Consumer<Throwable> {
    /**
     * Errors are swallowed here, so a failing stream ends silently.
     */
    override fun accept(it: Throwable) {

    }
}

object EmptyRunAction : Action {
    override fun run() {

    }
}


object PageSelectedCompleteAction : Action {
    override fun run() {
        le("onComplete")
    }
}

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        // A null message is logged as the text "null".
        le(it.message.toString())
    }
}

object InitDataErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        // Logs a fallback text when the throwable has no message.
        le(it.message ?: "unknow error")
    }
}

object InitDataEmptyRunAction : Action {
    override fun run() {

    }
}

// Consumer
class DownloadProgressConsumer(private val holder: LiveDetailActivity.LivePhotoViewHolder) : Consumer<DownloadEvent> {
    override fun accept(it: DownloadEvent) {
        when (it.flag) {
            DownloadFlag.STARTED -> {
                holder.progress.visibility = View.VISIBLE
                // The percentage is converted to an Int for the progress bar.
                holder.progress.progress = it.downloadStatus.percentNumber.toInt()
            }

            DownloadFlag.COMPLETED -> {
                holder.progress.visibility = View.GONE
            }
            else -> {
                // Any flag other than STARTED or COMPLETED, such as failure or pause, also hides
                // the bar.
                holder.progress.visibility = View.GONE
            }
        }
    }
}

// Function
class CoverUploadFunction(private val key: Ref.ObjectRef<String>, private val token: String) : Function<MutableList<File>, ResponseInfo> {
    override fun apply(it: MutableList<File>): ResponseInfo {
        // The file's etag is used as the upload key and handed back through the ref
        key.element = Etag.file(it[0])
        // it[0] requires a non-empty list. syncPut blocks until the upload ends, so this must run
        // off the main thread.
        return UploadManager().syncPut(it[0], key.element, token, null)
    }
}

// ClickListener
class DownloadSelectedClickListener(private val activity: LiveDetailActivity) : View.OnClickListener {
    override fun onClick(it: View) {
        RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    // If permission is denied nothing happens and edit mode stays on.
                    if (it) {
                        // Only photos whose id is in the selection are downloaded; each download
                        // is subscribed on its own, and its result is not observed here.
                        val selected = activity.photos.filter { activity.choosenPhotoIds.contains(it.photo_id) }
                        selected.forEach {
                            RxDownload.getInstance(activity)
                                    .serviceDownload(ApiManager.getInstance().generateDownloadUrl(it.photo_key))
                                    .subscribe()
                        }
                        activity.photosAdapter.notifyDataSetChanged()
                        activity.changeEditState(false)
                    }
                }
    }
}

class HideSelectedClickListener(private val activity: LiveDetailActivity) : View.OnClickListener {
    override fun onClick(it: View) {
        // An empty selection skips the dialog and the request and only leaves edit mode.
        if (!activity.choosenPhotoIds.isEmpty()) {
            showConfirmDialog(activity, null, "确定要隐藏" + activity.choosenPhotoIds.size + "张照片吗?", false, false) {
                val dialog = ProgressDialog.show(activity, "", activity.getString(R.string.hiding_photos))
                ApiManager.getInstance().hidePhotos(activity.taskId_2, activity.choosenPhotoIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            dialog.dismiss()
                            // The kept photos are computed first, while choosenPhotoIds still
                            // holds the selection; every step that reads it comes before edit mode
                            // is left.
                            val temp = activity.photos.filter { !activity.choosenPhotoIds.contains(it.photo_id) }
                            // Reads the selection size before changeEditState(false) runs, so the
                            // counter grows by exactly the number of photos the server was asked
                            // to hide.
                            activity.task!!.hidePhotoCount += activity.choosenPhotoIds.size
                            activity.findViewById<TextView>(R.id.livedetail_hide_count).text = "${activity.task!!.hidePhotoCount}"
                            // Refills the existing photos list in place instead of assigning a new
                            // one, so anything holding this list sees the change.
                            activity.photos.clear()
                            activity.photos.addAll(temp)
                            activity.changeEditState(false)
                        }
            }
        } else {
            activity.changeEditState(false)
        }
    }
}

class DeleteSelectedClickListener(private val activity: LiveDetailActivity) : View.OnClickListener {
    override fun onClick(it: View) {
        // With nothing selected, no delete request is sent; edit mode is simply exited.
        if (!activity.choosenPhotoIds.isEmpty()) {
            showConfirmDialog(activity, null, "确定要删除" + activity.choosenPhotoIds.size + "张照片吗?", false, false) {
                val dialog = ProgressDialog.show(activity, "", activity.getString(R.string.deleting_photos))
                ApiManager.getInstance().deleteTaskPhotos(activity.taskId_2, activity.choosenPhotoIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            dialog.dismiss()
                            val temp = activity.photos.filter { !activity.choosenPhotoIds.contains(it.photo_id) }
                            // Same order as the hide path: the count and the kept list are taken
                            // from the selection before changeEditState(false) is called last.
                            activity.task!!.deletedPhotoCount += activity.choosenPhotoIds.size
                            activity.findViewById<TextView>(R.id.livedetail_trash_count).text = "${activity.task!!.deletedPhotoCount}"
                            // The list is refilled in place so the same instance stays in use.
                            activity.photos.clear()
                            activity.photos.addAll(temp)
                            activity.changeEditState(false)
                        }
            }
        } else {
            activity.changeEditState(false)
        }
    }
}
