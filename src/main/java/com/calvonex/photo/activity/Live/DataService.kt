/*
 * Runs as an Android service that holds a PTP camera connection over USB, lists the camera's image
 * handles, sorts them into uploading, uploaded and history lists, and uploads chosen images one at
 * a time to Qiniu storage before posting their metadata to the server. Camera callbacks drive the
 * flow: onCameraStarted asks for storages, onStorageFound asks for image handles, and
 * onImageHandlesRetrieved fills imagesHandles. getUploadingHandles then merges the statuses kept
 * in the database, and loadImage pages through retrieveImageInfo, whose answers arrive in
 * onImageInfoRetrieved and reach the UI through receivedImageInfoListener. Uploads wait in
 * uploadSortedMap, isUploading lets only one run at a time, and each finished or failed attempt
 * calls upload again with the first queued key.
 */
package com.calvonex.photo.activity.Live

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.hardware.usb.UsbManager
import android.os.Binder
import android.os.Bundle
import android.util.LruCache
import android.util.SparseArray

import androidx.core.util.forEach

import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.qiniu.util.Etag
import com.calvonex.photo.app.AccountManager
import com.calvonex.photo.app.PhotoApplication
import com.calvonex.photo.db.DBManager
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.model.Image
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.ld
import com.calvonex.photo.utils.le
import com.calvonex.photographer.ptp.Camera
import com.calvonex.photographer.ptp.NikonCamera
import com.calvonex.photographer.ptp.PtpService
import com.calvonex.photographer.ptp.model.LiveViewData
import com.calvonex.photographer.ptp.model.ObjectInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * Implements the camera, storage and image-info listener interfaces so that PtpService and the
 * connected Camera report back to this one instance; bound clients reach it through DataBinder and
 * set the public listener fields directly.
 */
class DataService : Service(),
        Camera.CameraListener,
        Camera.StorageInfoListener,
        Camera.RetrieveImageInfoListener{
    /**
     * Created lazily on first use, which happens in onStartCommand or in the USB receiver, so the
     * singleton is fetched with this service as its context.
     */
    val ptp: PtpService by lazy<PtpService> { PtpService.Singleton.getInstance(this) }
    var cameraErrorListener: (() -> Unit)? = null
    var camera: Camera? = null
    var cameraStartListener: (() -> Unit)? = null
    var receivedImageInfoListener: ((images: List<Image>) -> Unit)? = null
    /**
     * Every listener registered here, whatever its key, receives each progress tick of the current
     * upload as the object handle and a percent from 0 to 100.
     */
    val uploadImgProgressListeners = SparseArray<(objectHandle: Int, progress: Int) -> Unit>()
    var uploadImgCompleteListener: ((objectHandle: Int) -> Unit)? = null
    var recycleResListener: (() -> Unit)? = null
    /**
     * No sizeOf override is given, so each entry counts as 1 and the cache keeps up to 100
     * thumbnails keyed by object handle, dropping the least recently used first.
     */
    val bitmapCache = LruCache<Int, Bitmap>(100)

    override fun onCreate() {
        super.onCreate()
        ld("DataService onCreate")
        // The flag and the observer notice with code 514 and intent_running true are undone in the
        // same way by onDestroy with false.
        LiveDetailActivity.isUploadingByCamera = true
        (application as? PhotoApplication)?.let {
            val bundle = Bundle()
            bundle.putBoolean("intent_running", true)
            it.notifyObserver(514, bundle)
        }
    }


    /**
     * Lazy so that the same receiver instance is registered in onStartCommand and unregistered in
     * onDestroy; an attach event re-initializes ptp with the attach intent, a detach event shuts
     * it down.
     */
    val usbReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED == intent?.action) {
                    ptp.initialize(context, intent)
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED == intent?.action) {
                    ptp.shutdown()
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ld("onStartCommand")
        ld("startCommand : init ptp")
        // The listener is set before initialize so callbacks raised while ptp starts already reach
        // this service.
        ptp.setCameraListener(this)
        ptp.initialize(this, intent)
        val intentFilter = IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED).apply {
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        registerReceiver(usbReceiver, intentFilter)
        // Returns whatever the base Service returns, so the restart behaviour is the platform
        // default.
        return super.onStartCommand(intent, flags, startId)
    }

    var needScan = false
    /**
     * If a camera is connected it asks again for its storages, which restarts the chain through
     * onStorageFound and onImageHandlesRetrieved; without a camera it only sets needScan to true.
     */
    fun startScan() {
        camera?.let {
            it.retrieveStorages(this)
            needScan = false
        } ?: let {
            needScan = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shuts down the camera link and then unregisters the receiver that was registered in
        // onStartCommand, so no later attach event can re-initialize ptp.
        ptp.shutdown()
        unregisterReceiver(usbReceiver)
        LiveDetailActivity.isUploadingByCamera = false
        (application as? PhotoApplication)?.let {
            val bundle = Bundle()
            bundle.putBoolean("intent_running", false)
            it.notifyObserver(514, bundle)
        }
    }

    /**
     * upload and the known-handle branch of onImageInfoRetrieved dereference this with !!, so a
     * task has to be set before either runs; onImageInfoRetrieved does nothing while it is null.
     */
    var currentTask: DetailTask? = null
    val config = Configuration.Builder()
            .chunkSize(256 * 1024)
            .putThreshhold(1024 * 1024)
            .connectTimeout(10)
            .useHttps(true)
            .responseTimeout(10)
            .build()
    /**
     * Upload requests go through this manager, built from the configuration returned by
     * ApiManager.qiniuConfig().
     */
    val uploadManager = UploadManager(ApiManager.qiniuConfig())
    /**
     * Marks the handle as status 1 in the database on the io scheduler, then queues it with the
     * value false; without a camera only the database write happens. The camera read starts only
     * when no upload is running; otherwise the handle waits until a completion calls upload with
     * keyAt(0). SparseArray keeps its keys sorted, so the queue drains in ascending handle order:
     * with 7 running and 12 then 5 queued, 5 goes before 12.
     */
    fun upload(objectHandle: Int) {
        Observable.fromCallable {
            DBManager.getInstance(this@DataService).updateOrAddStatus(AccountManager.getInstance(this@DataService).currentUserInfo.sys_user_id, currentTask!!.shootTaskId, cameraId, objectHandle, 1)
        }.subscribeOn(Schedulers.io()).subscribe()
        camera?.let {
            // Putting a handle that is already queued only overwrites its value with false, so it
            // is never queued twice.
            uploadSortedMap.put(objectHandle, false)
            if (!isUploading) {
                isUploading = true
                camera?.retrieveImage(object : Camera.RetrieveImageListener {
                    override fun onImageRetrieved(imageHandle: Int, objectInfo: ObjectInfo?, bitmap: Bitmap?, buffer: ByteBuffer) {
                        // A negative or missing size means the full image could not be read, so
                        // nothing is uploaded for this handle; it leaves the queue and the next
                        // entry is pulled.
                        if ((objectInfo?.objectCompressedSize ?: -1) < 0) {
                            le("读取大图失败，可能已被删除")
                            isUploading = false
                            uploadSortedMap.delete(objectHandle)
                            if (uploadSortedMap.size() > 0)
                                upload(uploadSortedMap.keyAt(0))
                        } else {
                            // The array is sized from the reported compressed size and filled from
                            // the buffer, so the buffer has to hold at least that many remaining
                            // bytes.
                            val data = ByteArray(objectInfo?.objectCompressedSize ?: -1)
                            buffer.get(data)
                            uploadToQiniu(objectHandle, objectInfo!!, data)
                        }
                    }
                }, objectHandle)
            }
        }
    }

    /**
     * The first pattern expects a fractional-seconds part after a dot and the second has none; a
     * string without that part fails the first parse and is read by the second.
     */
    val sdf_camera_canon = SimpleDateFormat("yyyyMMdd'T'HHmmss.S")
    val sdf_camera_nikon = SimpleDateFormat("yyyyMMdd'T'HHmmss")
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Cameras of type NikonCamera are parsed with the second pattern only; any other camera tries
     * the first pattern and falls back to the second, and a parse failure there propagates to the
     * caller.
     */
    fun captureDate(objectInfo: ObjectInfo): Date = when (camera) {
        is NikonCamera -> sdf_camera_nikon.parse(objectInfo.captureDate)
        else -> {
            try {
                sdf_camera_canon.parse(objectInfo.captureDate)
            } catch (e: Exception) {
                sdf_camera_nikon.parse(objectInfo.captureDate)
            }
        }
    }
    /**
     * Uploads the bytes under a content-derived key and, on success, posts the photo record,
     * updates the database, sets the task cover if needed and moves on to the next queued handle.
     * The key is the Etag of the bytes followed by the file extension taken from the last dot, so
     * IMG_0001.JPG gives the etag followed by .JPG and identical bytes always map to the same key.
     * Progress is reported only while the handle's queue value is still false.
     */
    fun uploadToQiniu(objectHandle: Int, objectInfo: ObjectInfo, fileByteArray: ByteArray) {
        val uploadOption =
                UploadOptions(null, "image/jpeg", false, UpProgressHandler { key, percent ->
                    if (uploadSortedMap[objectHandle] == false) {
                        uploadImgProgressListeners.forEach { key, value ->
                            value.invoke(objectHandle, (percent * 100).toInt())
                        }
                    }
                }, null)
        val fileKey = "${Etag.data(fileByteArray)}${objectInfo.filename.substring(objectInfo.filename.lastIndexOf(".", objectInfo.filename.length))}"
        uploadManager.put(fileByteArray, fileKey, ApiManager.getInstance().qiniuUploadToken(), object : UpCompletionHandler {
            override fun complete(key: String, info: ResponseInfo, response: JSONObject?) {
                // Cleared at once on any completion, before the photo post runs, so the upload
                // calls below may start the next camera read.
                isUploading = false
                if (info.isOK) {
                    // 标记为 true 的照片不再提交，直接处理队列中的下一张
                    if (uploadSortedMap.get(objectHandle, true) == true)
                    {
                        if (uploadSortedMap.size() > 0)
                            upload(uploadSortedMap.keyAt(0))
                    } else {
                        synchronized(uploadSortedMap) {
                            // The hash and the final key come from the storage service's JSON
                            // reply; the key is what postTaskPhoto records and what may become the
                            // task cover.
                            val etagHash = response!!["hash"] as String
                            val finalFileKey = response!!["key"] as String
                            val realDate = captureDate(objectInfo)
                            // Without a current task the post is sent with an empty task id.
                            ApiManager.getInstance().postTaskPhoto(currentTask?.shootTaskId
                                    ?: "",
                                    etagHash,
                                    realDate.time,
                                    finalFileKey,
                                    objectInfo.filename,
                                    objectInfo.objectCompressedSize,
                                    objectInfo.imagePixWidth,
                                    objectInfo.imagePixHeight, cameraName, "")
                                    .doOnNext {
                                        // Runs on the io scheduler because it sits before
                                        // observeOn, so the status 2 database write stays off the
                                        // main thread; a handle marked true meanwhile skips the
                                        // write and starts the next upload from here.
                                        if (uploadSortedMap.get(objectHandle, true) == true) {
                                            if (uploadSortedMap.size() > 0)
                                                upload(uploadSortedMap.keyAt(0))
                                        } else {
                                            DBManager.getInstance(this@DataService).updateImageStatus(AccountManager.getInstance(this@DataService).currentUserInfo.sys_user_id, currentTask!!.shootTaskId, cameraId, objectHandle, 2)
                                        }
                                    }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        // Runs on the main thread after a successful post; only a
                                        // handle still marked false is removed from the queue
                                        // here, which ends its retries.
                                        if (uploadSortedMap.get(objectHandle, true) == true)
                                        {
                                            if (uploadSortedMap.size() > 0)
                                                upload(uploadSortedMap.keyAt(0))
                                        } else {
                                            uploadSortedMap.delete(objectHandle)
                                            // Only the first photo posted while the task has no
                                            // cover becomes the cover; if setting it fails the key
                                            // is reset to empty so a later upload tries again.
                                            if (currentTask?.coverPhotoKey.isNullOrEmpty()) {
                                                currentTask?.coverPhotoKey = finalFileKey
                                                ApiManager.getInstance().setTaskCover(currentTask?.shootTaskId, finalFileKey)
                                                        .subscribeOn(Schedulers.io())
                                                        .subscribe({

                                                        }, {
                                                            currentTask?.coverPhotoKey = ""
                                                        })
                                            }
                                            // Completion is announced before the next queued
                                            // handle is started, so listeners see handles finish
                                            // in queue order.
                                            uploadImgCompleteListener?.invoke(objectHandle)
                                            if (uploadSortedMap.size() > 0)
                                                upload(uploadSortedMap.keyAt(0))
                                        }
                                    }, {
                                        le(it.message ?: "")
                                        le("上传七牛成功，提交照片信息失败。。")
                                        // The same queue is retried a second after a failed post,
                                        // and the entry kept at false is picked again.
                                        Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { upload(uploadSortedMap.keyAt(0)) }
                                    })
                        }
                    }
                } else {
                    // A failed storage upload leaves the entry queued, so keyAt(0) may retry the
                    // same handle a second later.
                    Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        if (uploadSortedMap.size() > 0)
                            upload(uploadSortedMap.keyAt(0))
                    }
                }
            }
        }, uploadOption)
    }

    /**
     * Every bind returns the same DataBinder, so all clients share this service instance.
     */
    override fun onBind(intent: Intent): Binder {
        return mBinder
    }

    /**
     * Gives a bound client direct access to the service, which is how listeners get set and how
     * upload, loadImage and getUploadingHandles are called.
     */
    inner class DataBinder : Binder() {
        fun getService(): DataService = this@DataService
    }

    override fun onCameraStopped(camera: Camera?) {
        ld("onCameraStopped")
        // With the camera cleared, upload queues nothing, loadImage requests nothing and startScan
        // only sets needScan until onCameraStarted runs again.
        this.camera = null
    }

    override fun onNoCameraFound() {
        le("onNoCameraFound")
        cameraErrorListener?.invoke()
    }

    override fun onError(message: String?) {
        // The log line also records whether an error listener is set, since the error is otherwise
        // only passed on through it.
        le("onError: " + message + (cameraErrorListener == null))
        cameraErrorListener?.invoke()
    }

    /**
     * Property, live view, capture, bulb and focus events need no handling here; these overrides
     * are empty and only fill out Camera.CameraListener.
     */
    override fun onPropertyChanged(event: Int, property: Int) {

    }

    override fun onPropertyStateChanged(property: Int, value: Boolean) {

    }

    override fun onPropertyDescChanged(property: Int, values: IntArray?) {

    }

    override fun onLiveViewStarted() {
    }

    override fun onLiveViewData(liveViewData: LiveViewData?) {

    }

    override fun onLiveViewStopped() {
    }

    override fun onCapturedPictureReceived(objectHandle: Int, filename: String?, thumbnail: Bitmap?, fullImage: Bitmap?) {
    }

    override fun onBulbStarted() {

    }

    override fun onBulbExposureTime(seconds: Int) {

    }

    override fun onBulbStopped() {

    }

    override fun onFocusStarted() {

    }

    override fun onFocusEnded(success: Boolean) {

    }

    override fun onFocusPointsChanged() {

    }

    /**
     * Only objects whose format equals the code used for listing handles in onStorageFound have
     * their info fetched; the answer reaches onImageInfoRetrieved, where a handle not yet in
     * imagesHandles is treated as a new photo.
     */
    override fun onObjectAdded(objectHandle: Int, format: Int) {
        if (format == 0x3801) {
            camera?.retrieveImageInfo(this@DataService, objectHandle)
        }
    }

    /**
     * otherCamera becomes false only when a camera id is already known and equals this camera's
     * serial; the default id UNKNOW is not empty, so a first camera with any other serial counts
     * as a different camera and recycleRes clears the status lists. Reconnecting the same camera
     * keeps them.
     */
    override fun onCameraStarted(camera: Camera) {
        otherCamera = if (cameraId.isNotEmpty() && cameraId == camera.deviceInfo.serialNumber) {
            ld("真调皮")
            false
        } else {
            ld("${this@DataService.camera?.deviceInfo?.serialNumber
                    ?: "第一次插入"} ===== ${camera.deviceInfo.serialNumber}")
            ld("换了一台相机")
            recycleRes()
            true
        }
        this.camera = camera
        ld("onCameraStarted")
        cameraId = camera.deviceInfo.serialNumber
        cameraName = camera.deviceName
        camera.setCapturedPictureSampleSize(2)
        // Asking for storages here starts the listing chain that ends in onImageHandlesRetrieved.
        camera.retrieveStorages(this)
    }

    /**
     * Called once per storage, each time asking for that storage's handles in the same object
     * format that onObjectAdded accepts.
     */
    override fun onStorageFound(storageId: Int, label: String?) {
        ld("onStorageFound " + storageId + " " + label)
        camera?.retrieveImageHandles(this@DataService, storageId, 0x3801)
    }

    override fun onAllStoragesFound() {
    }

    /**
     * Set by onCameraStarted and read by onImageHandlesRetrieved to decide whether known handles
     * are replaced or extended.
     */
    var otherCamera = false
    /**
     * For the same camera, handles not seen before go to newImageHandles, which
     * getUploadingHandles later moves into the uploading list; for a different camera the known
     * list is emptied first. For example, known [1, 2] and incoming [2, 3] on the same camera give
     * new [3] and known [1, 2, 3]. An empty array changes nothing and does not call
     * cameraStartListener.
     */
    override fun onImageHandlesRetrieved(imageHandles: IntArray) {
        ld("onImageHandlesRetrieved: handlesSize: ${imageHandles.size}")
        if (imageHandles.isNotEmpty()) {
            if (imagesHandles.isNotEmpty() && !otherCamera)
                newImageHandles.addAll(imageHandles.subtract(imagesHandles))
            if (otherCamera) {
                imagesHandles.clear()
            }
            imagesHandles.addAll(imageHandles.asList().minus(imagesHandles))
            cameraStartListener?.invoke()
        }
    }

    /**
     * Used as the camera key in every database status query and write, so statuses stay apart per
     * camera serial.
     */
    var cameraId: String = "UNKNOW"
    var cameraName = "Canon"
    val mBinder = DataBinder()
    /**
     * Every handle known on the connected camera; handles whose info fails to load are removed in
     * onImageInfoRetrieved.
     */
    var imagesHandles: MutableList<Int> = mutableListOf()
    var newImageHandles: MutableList<Int> = mutableListOf()
    val pageSize = 20
    val waitUploadHandles = mutableListOf<Int>()
    /**
     * Holds statuses 0 and 1 plus new handles; waitUploadHandles marks which of them are still
     * status 0.
     */
    val uploadingHandles = mutableListOf<Int>()
    val uploadedHandles = mutableListOf<Int>()
    /**
     * Handles on the camera that appear in neither the uploading nor the uploaded list.
     */
    val historyHandles = mutableListOf<Int>()
    /**
     * Picks the status given to a photo first seen in onImageInfoRetrieved: 1 when true, otherwise
     * 0 together with a new database row.
     */
    var auto_uploading: Boolean = false
    val uploadMap: MutableList<Int> = mutableListOf()
    /**
     * The upload queue: a handle maps to false while it should be uploaded and posted, and to true
     * when it should be skipped.
     */
    val uploadSortedMap = SparseArray<Boolean>()
    var isUploading = false

    /**
     * Requests info for one 1-based page of the list chosen by esUploaded (1 uploading, 2
     * uploaded, anything else history); results arrive asynchronously in onImageInfoRetrieved.
     * With 45 handles, page 2 covers indices 20 to 39, page 3 is cut from 60 to 45 and covers 40
     * to 44, and page 4 starts at 60 and returns false. The page number is stored only when a page
     * was requested.
     */
    fun loadImage(page: Int, esUploaded: Int): Boolean {
        val resource = when (esUploaded) {
            1 -> uploadingHandles
            2 -> uploadedHandles
            else -> historyHandles
        }
        val start = pageSize * (page - 1)
        var end = pageSize * page
        if (start >= resource.size)
            return false
        // 除已上传列表外均倒序，最新的照片排在第一页
        val handles = if (esUploaded == 2) resource else resource.reversed()
        if (end > resource.size - 1)
            end = resource.size
        handles.subList(start, end).forEach {
            ld("retrieveImageInfo")
            camera?.retrieveImageInfo(this@DataService, it)
        }
        when (esUploaded) {
            1 -> currentPage_ing = page
            2 -> currentPage_ed = page
            else -> currentPage_history = page
        }
        return true
    }


    val retrieveCacheList = mutableListOf<Image>()
    var retrieveCacheSize = pageSize
    var currentPage_ing = 1
    var currentPage_ed = 1
    var currentPage_history = 1

    /**
     * Rebuilds every status list from the database and the camera and then loads the current page
     * of each. Status 1 rows go to uploading, status 0 rows go to both waiting and uploading,
     * status 2 rows to uploaded, and new handles are appended to uploading and then cleared;
     * camera handles left over become history. Handles no longer on the camera are then dropped,
     * and the returned pair is the uploading and uploaded counts. Because recycleRes resets the
     * page numbers, the loads always request page 1.
     */
    fun getUploadingHandles(): Pair<Int, Int> {
        recycleRes()
        ld("getUploadingHandles")
        val userId = AccountManager.getInstance(this).currentUserInfo.sys_user_id
        val taskId = currentTask?.shootTaskId ?: ""
        uploadingHandles.addAll(DBManager.getInstance(this).getAllHandlesByStatus(userId, taskId, cameraId, 1))
        val waitHandles = DBManager.getInstance(this).getAllHandlesByStatus(userId, taskId, cameraId, 0)
        waitUploadHandles.addAll(waitHandles)
        uploadingHandles.addAll(waitHandles)
        uploadedHandles.addAll(DBManager.getInstance(this).getAllHandlesByStatus(userId, taskId, cameraId, 2))
        uploadingHandles.addAll(newImageHandles)
        newImageHandles.clear()
        imagesHandles.forEach {
            if (!uploadingHandles.contains(it) && !uploadedHandles.contains(it)) {
                historyHandles.add(it)
            }
        }

        // 去掉相机上已不存在的照片
        if (uploadedHandles.subtract(imagesHandles).isNotEmpty())
            uploadedHandles.removeAll(uploadedHandles.subtract(imagesHandles))
        if (uploadingHandles.subtract(imagesHandles).isNotEmpty())
            uploadingHandles.removeAll(uploadingHandles.subtract(imagesHandles))
        loadImage(currentPage_ing, 1)
        loadImage(currentPage_ed, 2)
        loadImage(currentPage_history, 3)
        return Pair(uploadingHandles.size, uploadedHandles.size)
    }


    /**
     * Sorts each info answer into a status and hands it to receivedImageInfoListener. A missing
     * thumbnail or info removes the handle from the known and history lists. A handle not yet
     * known is a new photo and is sent at once as a one-item list. A known handle is batched in
     * retrieveCacheList, which is flushed when it holds a full page or as many entries as the last
     * page of its list has: 27 uploaded handles on page 2 flush at 7.
     */
    override fun onImageInfoRetrieved(objectHandle: Int, objectInfo: ObjectInfo?, thumbnail: Bitmap?) {
        ld("onImageInfoRetrieved")
        if (thumbnail == null || objectInfo == null) {
            val list = listOf(imagesHandles, historyHandles)
            list.forEach {
                if (it.contains(objectHandle))
                    it.remove(objectHandle)
            }
            if (retrieveCacheList.size >= retrieveCacheSize || retrieveCacheList.size == historyHandles.size - pageSize * (currentPage_history - 1)) {
                receivedImageInfoListener?.invoke(retrieveCacheList)
                retrieveCacheList.clear()
            }
            return
        }
        if (currentTask != null) {
            if (!imagesHandles.contains(objectHandle)) {
                val esUploaded = if (auto_uploading)
                    1
                else
                    0
                if (esUploaded == 0)
                    DBManager.getInstance(this).addImageStatus(AccountManager.getInstance(this).currentUserInfo.sys_user_id, currentTask!!.shootTaskId, cameraId, objectHandle, esUploaded)
                imagesHandles.add(objectHandle)
                bitmapCache.put(objectHandle, thumbnail)
                val realDate = captureDate(objectInfo)
                receivedImageInfoListener?.invoke(listOf(Image(objectHandle, esUploaded, 0, null, objectInfo.filename ?: "", sdf.format(realDate), objectInfo.objectCompressedSize)))
            } else {
                if (camera != null) {
                    val userId = AccountManager.getInstance(this).currentUserInfo.sys_user_id
                    val taskId = currentTask?.shootTaskId ?: ""
                    // Missing user or task id stops the service and signals the error listener,
                    // but the info for this handle is still processed below.
                    if (userId.isNullOrEmpty() || taskId.isNullOrEmpty()) {
                        stopSelf()
                        cameraErrorListener?.invoke()
                    }
                    // Inside the uploading list, handles still waiting or newly found are reported
                    // as 0 and the rest as 1; uploaded handles are 2 and anything else 3.
                    val esUploaded =
                            if (uploadingHandles.contains(objectHandle)) {
                                if (waitUploadHandles.contains(objectHandle) || newImageHandles.contains(objectHandle))
                                    0
                                else
                                    1
                            } else if (uploadedHandles.contains(objectHandle))
                                2
                            else
                                3
                    bitmapCache.put(objectHandle, thumbnail)
                    val realDate = captureDate(objectInfo)
                    retrieveCacheList.add(Image(objectHandle, esUploaded, 0, null, objectInfo.filename
                            ?: "", sdf.format(realDate), objectInfo.objectCompressedSize))
                    val handles = when (esUploaded) {
                        2 -> uploadedHandles
                        3 -> historyHandles
                        else -> uploadingHandles
                    }
                    val currentPage = when (esUploaded) {
                        2 -> currentPage_ed
                        3 -> currentPage_history
                        else -> currentPage_ing
                    }
                    if (retrieveCacheList.size >= retrieveCacheSize || retrieveCacheList.size == handles.size - pageSize * (currentPage - 1)) {
                        receivedImageInfoListener?.invoke(retrieveCacheList)
                        retrieveCacheList.clear()
                    }
                }
            }
        }
    }

    /**
     * Clears paging and the status lists but keeps imagesHandles and the upload queue; callers
     * repopulate through getUploadingHandles.
     */
    fun recycleRes() {
        retrieveCacheList.clear()
        retrieveCacheSize = pageSize
        currentPage_ing = 1
        currentPage_ed = 1
        currentPage_history = 1
        waitUploadHandles.clear()
        uploadingHandles.clear()
        uploadedHandles.clear()
        historyHandles.clear()
        // Called after every list is reset, both when another camera starts and at the start of
        // getUploadingHandles, so listeners can clear what they show before the lists are filled
        // again.
        recycleResListener?.invoke()
    }
}
