package com.calvonex.photo.service

import android.app.IntentService
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.util.SparseArray

import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.qiniu.android.utils.Etag
import com.calvonex.photo.activity.Live.LiveDetailActivity
import com.calvonex.photo.app.AccountManager
import com.calvonex.photo.app.PhotoApplication
import com.calvonex.photo.db.DBManager
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.network.ApiException
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.ld

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ConcurrentModificationException
import java.util.concurrent.TimeUnit

import org.json.JSONObject

class PhoneUploadService : IntentService("PhoneUploadService") {
    var uploadCompleteListener: ((String) -> Unit)? = null
    val uploadListener = emptyList<(String, Int) -> Unit>()
    val uploadProgressListeners = SparseArray<(String, Int) -> Unit>()
    val uploadList = mutableListOf<String>()
    val uploadManager = UploadManager(ApiManager.qiniuConfig())
    var task: DetailTask? = null
    var isUploading = false
    override fun onHandleIntent(p0: Intent?) {
        ld(" onHandleIntent")
    }

    override fun onCreate() {
        super.onCreate()
        // Creating the service announces an upload in progress under observer code 513.
        LiveDetailActivity.isUploadingByPhone = true
        if(application is PhotoApplication){
            val photoApplication = application as PhotoApplication
            photoApplication.notifyObserver(513, Bundle().apply {
                putBoolean("intent_running",true)
            })
        }
        ld("PhoneUploadService oncreate")
    }

    /**
     * Marks the file as status 1 in the database and queues it once; only one transfer runs at a
     * time, guarded by isUploading.
     */
    fun upload(path: String) {
        notifyUploadObserver(true)
        ld("upload $path")
        val file = File(path)
        if (file.exists()) {
            // Status 1 is recorded each time, even for a path already queued.
            DBManager.getInstance(this).updateOrAddStatusPhoneImage(userId, task?.shootTaskId, path, file.name, file.length(), 1)
            if (!uploadList.contains(path)) {
                uploadList.add(path)
            }
            if (!isUploading) {
                uploadToQiniu(path)
            }
        } else {
            // A file deleted before its turn leaves the queue; if nothing is running the next one
            // starts, or idle is reported.
            uploadList.remove(path)
            if (!isUploading) {
                uploadNext()
            }
        }
    }

    fun uploadToQiniu(path: String) {
        isUploading = true
        val uploadOptions = UploadOptions(null, "image/jpeg", false, { key, percent ->
            if (uploadList.contains(path)) {
                val size = uploadProgressListeners.size()
                // The count is captured once so that a listener added or removed mid-dispatch is
                // detected rather than skipped or indexed past the end.
                for (it in 0 until size) {
                    // listeners must not change while progress is being dispatched
                    if (size != uploadProgressListeners.size()) throw ConcurrentModificationException()
                    uploadProgressListeners.valueAt(it)(path, (100 * percent).toInt())
                }
            }
        }, null)
        val fileKey = Etag.file(path)
        val token = ApiManager.getInstance().qiniuUploadToken()
        // The file's Etag is used as the storage key, so identical content always maps to the same
        // key.
        uploadManager.put(path, fileKey, token, { key, info, res ->
            // A transfer whose photo post follows still counts as uploading until the post ends.
            isUploading = info.isOK && uploadList.contains(path)
            if (uploadList.contains(path)) {
                if (info.isOK) {
                    postTaskPhoto(path, res)
                } else {
                    // On failure the queue head is retried a second later, which may be a different
                    // path than the one that failed; retries are unbounded.
                    Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        uploadNext()
                    }
                }
            } else {
                // Taken off the queue during its transfer: the queue goes on without it.
                uploadNext()
            }
        }, uploadOptions)
    }

    // Goes on with the queue head, or reports idle once the queue is empty.
    fun uploadNext() {
        if (uploadList.size > 0) upload(uploadList[0]) else notifyUploadObserver(false)
    }

    fun postTaskPhoto(path: String, res: JSONObject?) {
        // A successful Qiniu response must contain string "hash" and "key" fields, otherwise this
        // throws.
        val hash = res!!.get("hash") as String
        val key = res.get("key") as String
        val file = File(path)
        // Only the size is read, so a large photo is not decoded whole; it is -1 when the file is
        // no image.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        ApiManager.getInstance()
                .postTaskPhoto(task?.shootTaskId, hash, file.lastModified(), key, file.name, file.length().toInt(), bounds.outWidth, bounds.outHeight, Build.MODEL, "")
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    // The database row moves to status 2 only if the path is still queued, so a
                    // path removed meanwhile keeps its earlier status.
                    if (uploadList.contains(path)) {
                        DBManager.getInstance(this).updatePhoneImageStatus(userId, task?.shootTaskId, path, 2)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    isUploading = false
                    if (uploadList.contains(path)) {
                        uploadCompleteListener?.invoke(path)
                        uploadList.remove(path)
                        // The detail page reloads its photos when it shows again.
                        LiveDetailActivity.haveNewTaskPhotos = true
                        // The first photo uploaded becomes the task cover; the key is reset to
                        // empty if setting it fails, so a later upload tries again.
                        if (task?.coverPhotoKey.isNullOrEmpty()) {
                            task?.coverPhotoKey = key
                            ApiManager.getInstance().setTaskCover(task?.shootTaskId, key)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe({}, {
                                        task?.coverPhotoKey = ""
                                    })
                        }
                        // Continues with the next queued path, or reports idle once the queue is
                        // empty.
                        uploadNext()
                    } else {
                        uploadNext()
                    }
                }, {
                    // An ApiException with an empty display message, or a path taken off the queue
                    // meanwhile, ends the attempt silently: the path leaves the queue and the next
                    // one starts. Any other error reposts a second later, with no retry limit.
                    if ((it is ApiException && it.displayMessage == "") || !uploadList.contains(path)) {
                        isUploading = false
                        uploadList.remove(path)
                        uploadNext()
                    } else {
                        Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { postTaskPhoto(path, res) }
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Left with nothing queued: the running flag set in onCreate is cleared.
        if (uploadList.isEmpty()) notifyUploadObserver(false)
    }

    fun notifyUploadObserver(uploading: Boolean) {
        ld("notify end")
        LiveDetailActivity.isUploadingByPhone = uploading
        if(application is PhotoApplication){
            val photoApplication = application as PhotoApplication
            // Same code 513 and key as onCreate, so observers see one running flag toggled true
            // and false.
            photoApplication.notifyObserver(513, Bundle().apply {
                putBoolean("intent_running",uploading)
            })
        }
    }

    override fun onBind(p0: Intent): Binder {
        return mBinder
    }

    inner class DataBinder : Binder() {
        val service: PhoneUploadService
            get() = this@PhoneUploadService
    }

    val mBinder: DataBinder = DataBinder()
    /**
     * Read lazily on first use, so the account must be available by the first upload.
     */
    private val userId by lazy { AccountManager.getInstance(this).currentUserInfo.sys_user_id }
}
