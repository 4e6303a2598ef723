/*
 * Drives a camera over PTP/IP through two TCP connections to the same host and port: socketMain
 * carries operation requests with their data and response packets, and socketEvent is used for the
 * event handshake and probe. Construction starts a fixed handshake on a background scheduler that
 * obtains a session id, opens the session and then begins a once-per-second poll for new photos.
 * Every operation passes through sendMtpCommand, which frames requests with txData and reassembles
 * replies from rxPayload, with a transaction id that increases by one per command. Image handles
 * are cached per storage in currentImageHandles, and scannedStorages marks which lists have been
 * fetched, so the poller can diff the first storage and report new handles through the listener.
 * Asynchronous results are delivered on the Android main thread, and many Camera methods here are
 * empty or return fixed values.
 */
package com.calvonex.photographer.ptp

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.SparseArray

import com.calvonex.photographer.R
import com.calvonex.photographer.ptp.model.DeviceInfo
import com.calvonex.photographer.ptp.model.DevicePropDesc
import com.calvonex.photographer.ptp.model.LiveViewData
import com.calvonex.photographer.ptp.model.ObjectInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.File
import java.net.Socket
import java.net.SocketException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit

/**
 * PTP/IP 相机
 */
class PtpIpCamera @Throws(SocketException::class) constructor(
        val ip: String,
        val port: Int,
        val listener: Camera.CameraListener
) : Camera {

    /**
     * The first access, in the init block, opens the connection, so construction blocks on the
     * connect and a connect failure comes out of the constructor.
     */
    val socketMain by lazy { Socket(ip, port) }
    val socketEvent by lazy { Socket(ip, port) }

    override fun propertyToIcon(property: Int, value: Int): Int? {
        return propertyToIconResource(property, value)
    }

    override fun setWorkerListener(listener: Camera.WorkerListener?) {
    }

    override fun setCapturedPictureSampleSize(sampleSize: Int) {
    }

    override fun getDeviceName(): String {
        // Stays empty until getDeviceInfoInit has parsed a non-empty GetDeviceInfo reply.
        return if (deviceInfo == null) {
            ""
        } else deviceInfo!!.model
    }

    override fun isSessionOpen(): Boolean {
        return isSessionOpen
    }

    override fun getProperty(property: Int): Int {
        // Integer.MAX_VALUE is the value reported for any property with no stored entry.
        return if (properties.containsKey(property)) {
            properties.getOrDefault(property, Integer.MAX_VALUE)
        } else Integer.MAX_VALUE
    }

    override fun getPropertyEnabledState(property: Int): Boolean {
        return false
    }

    override fun getPropertyDesc(property: Int): IntArray {
        return if (propertyDescriptions.containsKey(property)) {
            // An unknown property gives an empty array, not null.
            propertyDescriptions[property]!!
        } else IntArray(0)
    }

    override fun setProperty(property: Int, value: Int) {
    }

    override fun propertyToString(property: Int, value: Int): String {
        var string = ""
        // Property ids here are virtual ids, translated to PTP codes through virtualToPtpProperty;
        // an unmapped id yields "" and a mapped id whose value has no text yields "?".
        if (virtualToPtpProperty.containsKey(property)) {
            string = PtpPropertyHelper.mapToString(productId, virtualToPtpProperty.get(property)!!, value) ?: "?"
        }
        return string
    }

    fun propertyToIconResource(property: Int, value: Int): Int {
        // Unmapped properties fall back to this default drawable.
        var icon = R.drawable.whitebalance_unknown
        if (virtualToPtpProperty.containsKey(property)) {
            icon = PtpPropertyHelper.mapToDrawable(virtualToPtpProperty.get(property)!!, value)
        }
        return icon
    }

    override fun getBiggestPropertyValue(property: Int): String {
        var string = ""
        if (virtualToPtpProperty.containsKey(property)) {
            // Unmapped properties give an empty string.
            string = PtpPropertyHelper.getBiggestValue(virtualToPtpProperty.get(property)!!)
        }
        return string
    }

    override fun focus() {
    }

    override fun isAutoFocusSupported(): Boolean {
        return autoFocusSupported
    }

    override fun capture() {
    }

    override fun isLiveViewSupported(): Boolean {
        return liveViewSupported
    }

    override fun isLiveViewAfAreaSupported(): Boolean {
        return liveViewAfAreaSupported
    }

    override fun isHistogramSupported(): Boolean {
        return histogramSupported
    }

    override fun isLiveViewOpen(): Boolean {
        return liveViewOpen
    }

    override fun setLiveView(enabled: Boolean) {
    }

    override fun getLiveViewPicture(reuse: LiveViewData?) {
    }

    override fun setLiveViewAfArea(posx: Float, posy: Float) {
    }

    override fun isDriveLensSupported(): Boolean {
        return driveLensSupported
    }

    override fun driveLens(driveDirection: Int, pulses: Int) {
    }

    override fun isSettingPropertyPossible(property: Int): Boolean {
        var canSet = false
        // Both values come from ptpProperties, the raw PTP values; with no mode stored every
        // property is reported as not settable.
        val mode = ptpProperties.get(0xD105)
        val wb = ptpProperties.get(0x5005)
        if (mode == null) {
            return canSet
        }
        // Worked cases: property 1 with mode 3 gives true and with mode 2 gives false; property 16
        // with mode 3 gives false; property 15 always stays false; any id not listed gives true.
        when (property) {
            1 -> {
                canSet = mode == 3 || mode == 1
            }
            2 -> {
                canSet = mode == 3 || mode == 2
            }
            8 -> {
                canSet = wb != null && wb == 9
            }
            15 -> {
            }
            3, 4, 11 -> {
                canSet = mode in 0..6
            }
            16 -> {
                canSet = mode == 0 || mode == 1 || mode == 2 || mode == 5 || mode == 6
            }
            else -> {
                canSet = true
            }
        }
        return canSet
    }

    override fun writeDebugInfo(out: File?) {
    }

    override fun getDeviceInfo(): DeviceInfo {
        return deviceInfo!!
    }

    override fun getFocusPoints(): List<FocusPoint> {
        return emptyList()
    }

    override fun retrievePicture(objectHandle: Int) {
    }

    override fun retrieveStorages(listener: Camera.StorageInfoListener) {
        // Runs on Schedulers.single(), the same single thread as the handshake and the poller, so
        // their commands on socketMain are issued one after another rather than interleaved.
        Observable.fromCallable {
            // GetStorageIDs
            val data = sendMtpCommand(PtpConstants.Operation.GetStorageIDs)
            val storageIds = arrayListOf<Int>()
            // Both caches are reset before the new list is read, so the poller stops comparing
            // until retrieveImageHandles fetches a storage again.
            currentImageHandles.clear()
            scannedStorages.clear()
            // The reply is a count followed by that many storage ids; a count of zero or less
            // leaves the list empty.
            val storageNum = data.int
            if(storageNum>0) {
                for(i in 0 until storageNum) {
                    val storageId = data.int
                    storageIds.add(storageId)
                    // Each storage starts with an empty list, which retrieveImageHandles later
                    // treats as "not fetched yet".
                    currentImageHandles.put(storageId, ArrayList<Int>())
                }
            }
            storageIds
        }.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            it.forEach {
                // The storage name passed to the listener is simply the id in decimal.
                listener.onStorageFound(it, ""+it)
            }
        }, { loge(it) })
    }

    override fun retrieveImageHandles(listener: Camera.StorageInfoListener, storageId: Int, objectFormat: Int) {

        // storageId must already be a key added by retrieveStorages, because the cached list is
        // used directly; a non-empty list is answered from the cache with no camera round trip.
        val handlesEntry = currentImageHandles.get(storageId)
        if (handlesEntry.isNotEmpty()) {
            listener.onImageHandlesRetrieved(handlesEntry.toIntArray())
        } else {
            Observable.fromCallable {
                // Three little-endian ints: storage id, the format value 0x3801 and 0, making a
                // 12-byte parameter block.
                val params = ByteBuffer.allocate(12)
                params.order(ByteOrder.LITTLE_ENDIAN)
                params.putInt(storageId)
                params.putInt(0x3801)
                params.putInt(0)
                // GetObjectHandles
                val data = sendMtpCommand(PtpConstants.Operation.GetObjectHandles, params.array())
                val handleCount = data.int
                if(handleCount>0) {
                    for(i in 0 until handleCount) {
                        // Handles are appended to the cached list object itself, so the cache is
                        // filled in place.
                        handlesEntry.add(data.int)
                    }
                }
                // Marking the storage as scanned is what lets startEventCheck begin diffing it.
                scannedStorages.add(storageId)
                handlesEntry
            }.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                listener.onImageHandlesRetrieved(it.toIntArray())
            }, { loge(it) })
        }
    }

    override fun retrieveImageInfo(listener: Camera.RetrieveImageInfoListener, objectHandle: Int) {
        Observable.fromCallable {
            val params = ByteBuffer.allocate(4)
            params.order(ByteOrder.LITTLE_ENDIAN)
            params.putInt(objectHandle)
            // GetObjectInfo
            val data = sendMtpCommand(PtpConstants.Operation.GetObjectInfo, params.array())

            // The whole GetObjectInfo reply is handed to ObjectInfo for parsing.
            val objectInfo = ObjectInfo(data,data.capacity())

            // GetThumb
            val thumbData = sendMtpCommand(PtpConstants.Operation.GetThumb, params.array())
            val thumb = BitmapFactory.decodeByteArray(thumbData.array(),0,thumbData.capacity())

            Pair(objectInfo, thumb)


        }.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            listener.onImageInfoRetrieved(objectHandle, it.first, it.second)
        }, { loge(it) })
    }

    override fun retrieveImage(listener: Camera.RetrieveImageListener, objectHandle: Int) {
        Observable.fromCallable {
            // The object info and the full object are fetched in one background step, and the
            // listener receives info, bitmap and raw buffer together.
            val info = getImageInfo(objectHandle)
            val image = getImage(objectHandle)
            Pair(info,image)
        }.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            listener.onImageRetrieved(objectHandle, it.first,it.second.first,it.second.second)
        }, { loge(it) })
    }

    /**
     * Unlike the retrieve methods, this runs on the caller's thread and blocks on socket I/O; the
     * thumbnail is fetched before the object info.
     */
    override fun syncRetrieveThumb(objectHandle: Int): Camera.ImageInfo {
        val imageInfo = Camera.ImageInfo()
        val thumb = getThumb(objectHandle)
        val objectInfo = getImageInfo(objectHandle)
        imageInfo.objecthandle = objectHandle
        imageInfo.objectInfo = objectInfo
        imageInfo.bitmap = thumb.first
        imageInfo.byteBuffer = thumb.second
        return imageInfo
    }

    override fun syncRetrieveImage(objectHandle: Int): Camera.ImageInfo {
        val imageInfo = Camera.ImageInfo()
        // Blocking like syncRetrieveThumb, but downloads the full object with GetObject before
        // fetching its info.
        val image = getImage(objectHandle)
        val objectInfo = getImageInfo(objectHandle)
        imageInfo.objecthandle = objectHandle
        imageInfo.objectInfo = objectInfo
        imageInfo.bitmap = image.first
        imageInfo.byteBuffer = image.second
        return imageInfo
    }

    override fun onPropertyDescChanged(property: Int, values: IntArray?) {
    }

    override fun onPropertyDescChanged(property: Int, desc: DevicePropDesc?) {
    }

    override fun onPtpError(msg: String?) {
    }

    override fun setDeviceInfo(info: DeviceInfo?) {
    }

    override fun onSessionOpened() {
        // subscribeOn(mainThread) makes the listener callback run on the UI thread even though
        // openSession runs on the background scheduler.
        Observable.fromCallable {
            listener.onCameraStarted(this)
        }.subscribeOn(AndroidSchedulers.mainThread()).subscribe()
    }

    override fun onSessionClosed() {
        // Posted to the main thread in the same way as onSessionOpened.
        Observable.fromCallable {
            listener.onCameraStopped(this)
        }.subscribeOn(AndroidSchedulers.mainThread()).subscribe()
    }

    override fun onPictureReceived(objectHandle: Int, filename: String?, thumbnail: Bitmap?, bitmap: Bitmap?) {
    }

    override fun onDeviceBusy(action: PtpAction?, requeue: Boolean) {
    }

    override fun onPropertyChanged(property: Int, value: Int) {
    }

    override fun currentTransactionId(): Int {
        return transactionId
    }


    /**
     * Incremented before each command by nextTransactionId, so the first command after a reset
     * carries id 1.
     */
    var transactionId: Int = 0

    /**
     * 与相机保持连接
     */
    var keepAliveThread: Disposable? = null

    /**
     * Maps between virtual property ids used by the Camera interface and PTP property codes.
     */
    protected val virtualToPtpProperty: MutableMap<Int, Int> = HashMap<Int,Int>()
    protected val ptpToVirtualProperty: MutableMap<Int, Int> = HashMap<Int,Int>()
    protected val ptpPropertyDesc: MutableMap<Int, DevicePropDesc> = HashMap<Int,DevicePropDesc>()
    /**
     * Raw PTP property values keyed by PTP code; read by isSettingPropertyPossible.
     */
    protected val ptpProperties: MutableMap<Int, Int> = HashMap<Int,Int>()
    protected val properties: MutableMap<Int, Int> = HashMap<Int,Int>()
    private val propertyDescriptions = HashMap<Int, IntArray>()
    protected val ptpInternalProperties: MutableSet<Int> = HashSet<Int>()


    /**
     * 设备信息 PTP 0x1001
     * */
    private var deviceInfo: DeviceInfo? = null
    /**
     * Set to true by openSession and back to false by closeSession.
     */
    private var isSessionOpen = false
    private var productId = 0

    protected var autoFocusSupported = false
    protected var liveViewSupported = false
    protected var liveViewOpen = false
    protected var liveViewAfAreaSupported = false
    protected var cameraIsCapturing = false
    protected var bulbSupported = false
    protected var driveLensSupported = false
    protected var histogramSupported = false

    /**
     * Updated only when a response packet completes a command in sendMtpCommand.
     */
    var lastCommunicateTime = 0L

    /**
     * Storage id to cached handle list; SparseArray keeps keys in ascending order, so keyAt(0) is
     * the smallest storage id.
     */
    private val currentImageHandles = SparseArray<MutableList<Int>> ()
    // storages whose handle list has been fetched; only those are compared for new photos
    private val scannedStorages = HashSet<Int>()

    /**
     * The steps run in order because the session id from step 1 feeds the event init, OpenSession
     * and the two operations after it, and polling must start only after the session is open; an
     * exception at any step skips the remaining steps and is only logged.
     */
    init {
        // A 10-second read timeout on each socket, so a silent camera makes a blocking read throw
        // instead of hanging the single worker thread.
        socketMain.soTimeout = 10000
        socketEvent.soTimeout = 10000
        //启动初始化
        Observable.fromCallable {
            //1. 初始化连接，返回sessionId
            val sessionId = sendInitCmdReq()
            //2. 事件连接初始化
            sendInitEventReq(sessionId)
            //3. 探测命令
            sendProbe()
            //4. 获取DeviceInfo
            getDeviceInfoInit()
            //5. 打开命令中的会话
            openSession(sessionId)
            //6. 打开PC模式
            setPcMode(sessionId)
            //7. 启用拓展事件推送
            setExtendedEventInfo(sessionId)
            //8. 开始监听事件推送
            startEventCheck()
        }.subscribeOn(Schedulers.single()).subscribe({}, { loge(it) })
    }




////////////////////////////////本类代码////////////////////////////////
    private fun setExtendedEventInfo(sessionId:Int) {
        // Sends operation 0x9115 with the session id as its only parameter; the reply is ignored.
        val params = ByteBuffer.allocate(4)
        params.order(ByteOrder.LITTLE_ENDIAN)
        params.putInt(sessionId)
        sendMtpCommand(0x9115,params.array())
    }

    private fun setPcMode(sessionId:Int) {
        // Sends operation 0x9114 with the session id as its only parameter; the reply is ignored.
        val params = ByteBuffer.allocate(4)
        params.order(ByteOrder.LITTLE_ENDIAN)
        params.putInt(sessionId)
        sendMtpCommand(0x9114,params.array())
    }

    private fun startEventCheck() {
        // First tick after 10 ms, then every 1000 ms on Schedulers.single(); each tick only checks
        // the storage with the smallest id, and only after retrieveImageHandles has marked it
        // scanned.
        keepAliveThread = Observable.interval(10,1000,TimeUnit.MILLISECONDS,Schedulers.single()).map{
            //默认只会观察第一个存储中的文件
            if(currentImageHandles.size() > 0 && scannedStorages.contains(currentImageHandles.keyAt(0))) {
                val id = currentImageHandles.keyAt(0)
                val oldHandles = currentImageHandles.get(id)
                val newHandles = getImageHandles(id)
                // remembered, so each new photo is reported once
                newHandles.minus(oldHandles).also { oldHandles.addAll(it) }

            } else {
                arrayListOf<Int>()
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            it.forEach {
                // Each new handle is reported with the fixed format value 0x3801.
                listener.onObjectAdded(it,0x3801)
            }
        }, { loge(it) })
    }

    override fun resetTransactionId() {
        // After a reset the next command is sent with transaction id 1.
        transactionId = 0
    }


    override fun nextTransactionId(): Int {
        transactionId++
        return transactionId
    }


    /**
     * Sends the same request as retrieveImageHandles but returns a fresh list and leaves both
     * caches untouched; the poller depends on this to compare old and new.
     */
    fun getImageHandles(storageId: Int): MutableList<Int> {
        val params = ByteBuffer.allocate(12)
        params.order(ByteOrder.LITTLE_ENDIAN)
        params.putInt(storageId)
        params.putInt(0x3801)
        params.putInt(0)
        // GetObjectHandles
        val data = sendMtpCommand(PtpConstants.Operation.GetObjectHandles, params.array())
        val handlesEntry = arrayListOf<Int>()
        val handleCount = data.int
        if(handleCount>0) {
            for(i in 0 until handleCount) {
                handlesEntry.add(data.int)
            }
        }
        return handlesEntry
    }

    fun getImageInfo(handle:Int): ObjectInfo {
        val params = ByteBuffer.allocate(4)
        params.order(ByteOrder.LITTLE_ENDIAN)
        params.putInt(handle)
        // GetObjectInfo
        val data = sendMtpCommand(PtpConstants.Operation.GetObjectInfo, params.array())
        return ObjectInfo(data,data.capacity())
    }

    fun getThumb(handle:Int): Pair<Bitmap, ByteBuffer> {
        val params = ByteBuffer.allocate(4)
        params.order(ByteOrder.LITTLE_ENDIAN)
        params.putInt(handle)
        // GetThumb
        val thumbData = sendMtpCommand(PtpConstants.Operation.GetThumb, params.array())
        // The thumbnail bytes are returned with the bitmap, which is null when they cannot be
        // decoded.
        val thumb = BitmapFactory.decodeByteArray(thumbData.array(),0,thumbData.capacity())
        return Pair(thumb,thumbData)
    }

    fun getImage(handle:Int): Pair<Bitmap,ByteBuffer> {
        val params = ByteBuffer.allocate(4)
        params.order(ByteOrder.LITTLE_ENDIAN)
        params.putInt(handle)
        // GetObject
        val data = sendMtpCommand(PtpConstants.Operation.GetObject, params.array())
        // The full object is decoded in memory at full size; the raw buffer is returned as well.
        val bitmap = BitmapFactory.decodeByteArray(data.array(),0,data.capacity())
        return Pair(bitmap,data)
    }

    /**
     * 向原相机发送MtpCommand来初始化DeviceInfo(Ptp0x1001)
     */
    fun getDeviceInfoInit() {
        // The command is always sent, but the reply is parsed only the first time and only if
        // non-empty, so later calls leave deviceInfo unchanged.
        val data = sendMtpCommand(PtpConstants.Operation.GetDeviceInfo)
        //如果获得到了有效信息，则解析出来
        if(deviceInfo == null && data.capacity()>0) {
            logd("解析deviceInfo")
            deviceInfo = DeviceInfo(data,data.capacity())
            logd("解析完毕：")
            logd(deviceInfo!!)
        }
    }

    /**
     * 关闭连接
     */
    fun closeSession() {
        // The poller is stopped before CloseSession is sent; the call runs on the caller's thread.
        keepAliveThread?.dispose()
        // CloseSession
        sendMtpCommand(PtpConstants.Operation.CloseSession)
        isSessionOpen = false
        onSessionClosed()
    }

    /**
     * 向原相机发送MtpCommand来打开连接
     * @param sessionId 在sendInitCmdReq()命令中获取得到
     */
    fun openSession(sessionId:Int): Boolean {
        val params = ByteBuffer.allocate(4)
        params.order(ByteOrder.LITTLE_ENDIAN)
        params.putInt(sessionId)
        // OpenSession
        val data = sendMtpCommand(PtpConstants.Operation.OpenSession, params.array())
        onSessionOpened()
        data.logHex(data.capacity())
        isSessionOpen = true
        return true
    }

    /**
     * 向原相机发送MtpCommand
     */
    fun sendMtpCommand(oper: Int, cmdArgs: ByteArray? = null, socket: Socket = socketMain): ByteBuffer {
        // Payload is a 4-byte type word (6), a 4-byte word (1), a 2-byte operation code and a
        // 4-byte transaction id, 14 bytes plus arguments; for example OpenSession with one int is
        // 18 bytes, 22 on the wire after txData adds the length.
        val len: Int = (cmdArgs?.size ?: 0) + 14
        val bb: ByteBuffer = ByteBuffer.allocate(len)
        bb.order(ByteOrder.LITTLE_ENDIAN)
        bb.putInt(0x00000006)
        bb.putInt(0x00000001)
        bb.putShort(oper.toShort())
        val txTransactionId = nextTransactionId()
        bb.putInt(txTransactionId)
        cmdArgs?.also { bb.put(it) }
        logd("command: "+PtpConstants.constantToString(PtpConstants.Operation::class.java,oper))
        txData(socket, bb.array())
        var data: ByteBuffer? = null
        var dataStream: ByteArrayOutputStream? = null
        // Reads packets until a response packet ends the exchange; type 9 starts a fresh data
        // buffer, types 0xA and 0xC append to it, and an empty packet or any other type returns an
        // empty buffer at once.
        do {
            val buf = rxPayload(socket)
            buf.logHex(buf.capacity())
            //rxPayload已经将长度头去掉了
            val rawLength = buf.capacity()
            if(rawLength == 0) return ByteBuffer.allocate(0)
            val type = buf.int
            when (type) {
                0x00000007 -> {
                    // Response Packet
                    buf.short
                    // The response code and transaction id are read and discarded, so callers get
                    // only the data phase, never the status.
                    buf.int
                    // Without a type 9 packet the stream stays null, and the caller gets an empty
                    // buffer from the assignment below.
                    dataStream?.also {
                        data = ByteBuffer.wrap(it.toByteArray())
                        data?.order(ByteOrder.LITTLE_ENDIAN)
                    }
                    data?.position(0)
                    lastCommunicateTime = System.currentTimeMillis()
                    if (data == null) data = ByteBuffer.allocate(0)
                    break
                }
                0x00000009 -> {
                    val rxCommandType = buf.int
                    val dataLength = buf.int
                    // A new stream replaces any earlier one; data packets arriving before this
                    // have nowhere to go and are dropped by the safe call below.
                    dataStream = ByteArrayOutputStream()
                }
                0x0000000A, 0x0000000C -> { // Data Packet
                    val rxTransactionId = buf.int
                    //buf中包括了类型和transactionId，所以实际需要拷贝的长度是array的总长-8
                    logd("received: "+dataStream?.size() + " need put: " +  (buf.array().size-8))

                    // Example: a 100-byte packet body appends 92 bytes after skipping its 8-byte
                    // header.
                    dataStream?.write(buf.array(), 8, buf.array().size-8)
                }
                else -> {

                    return ByteBuffer.allocate(0)
                }
            }
        } while (true)
        // Non-null here because the only way out of the loop is the response branch, which assigns
        // data.
        return data!!
    }

    /**
     * 与原相机连接
     */
    fun sendProbe(): Boolean {
        // Sends the single int 13 on the event socket, framed to 8 bytes; an empty reply makes
        // data.int throw BufferUnderflowException.
        val bb: ByteBuffer = ByteBuffer.allocate(4)
        bb.order(ByteOrder.LITTLE_ENDIAN)
        //event-Probe请求
        bb.putInt(13)
        val data = txrxData(socketEvent, bb.array())
        val wordResponse = data.int
        // 0x00000004 - 成功
        return wordResponse == 4
    }



    fun sendInitEventReq(sessionId: Int): Boolean {
        // Event-channel init: type word 3 followed by the session id from sendInitCmdReq, framed
        // to 12 bytes; success is a reply type of 4.
        val bb: ByteBuffer = ByteBuffer.allocate(8)
        bb.order(ByteOrder.LITTLE_ENDIAN)
        //0x00000003
        bb.putInt(3)
        //sessionId
        bb.putInt(sessionId)
        val data = txrxData(socketEvent, bb.array())

        return data.int == 4
    }

    /**
     * 与原相机连接
     * @return sessionId
     */
    fun sendInitCmdReq(): Int {
        val guidH = 0x7766554433221100
        val guidL = 0x0000000000009988L
        val ipArray: ByteArray = ip.toUtf16ByteArray()
        val hostVer = 0x00010000
        // Type word plus two longs, the UTF-16 bytes of ip and the host version: 24 bytes plus
        // ipArray.size.
        val bb: ByteBuffer = ByteBuffer.allocate(4 + 8 + 8 + ipArray.size + 4)
        bb.order(ByteOrder.LITTLE_ENDIAN)
        //0x00000001
        bb.putInt(1)
        bb.putLong(guidH)
        bb.putLong(guidL)
        bb.put(ipArray)
        bb.putInt(hostVer)
        val data:ByteBuffer = txrxData(socketMain, bb.array())
        data.logHex(data.capacity())
        logd("data position " + data.position())

        // Rewinds to the start so the ack word is read from the first byte of the payload.
        data.position(0)
        //PKT_PcConnectRes = 0x00000002
        //PKT_Fail = 0x00000005
        val ack = data.int
        logd("ack :" + ack)
        var sessionId = 1
        // Only an ack of 2 carries a session id; any other reply falls back to session id 1.
        if(ack == 2) {
            sessionId = data.int
            logd("sessionId: " + sessionId)
        }
        return sessionId

    }

    /**
     * One framed write then one framed read, with no packet-type handling; used for the handshake
     * and probe.
     */
    fun txrxData(socket:Socket, data: ByteArray): ByteBuffer {
        txData(socket, data)
        return rxPayload(socket)
    }

    /**
     * 相机应答后，该方法返回一个ByteBuffer
     * @return 去掉长度头之后的数据，其中的position已经被reset。
     */
    fun rxPayload(socket:Socket): ByteBuffer {
        // The 4-byte little-endian length counts itself, so the body is length minus 4 bytes;
        // example: a header of 22 means 18 body bytes follow.
        val bl: ByteBuffer = ByteBuffer.allocate(4)
        bl.order(ByteOrder.LITTLE_ENDIAN)
        socket.getInputStream().read(bl.array(),0,4)
        val length = bl.int
        //长度不大于4时则表示没有数据
        if(length > 4) {
            val input = socket.getInputStream()
            val out = ByteArrayOutputStream()
            val chunk = ByteArray(8192)
            var lenReaded = 0
            //其中header占掉了4个byte，因此读取长度应该减4
            while (lenReaded < length-4) {
                val n = input.read(chunk, 0, minOf(chunk.size, (length-4)-lenReaded))
                if (n < 0) throw EOFException()
                out.write(chunk, 0, n)
                lenReaded += n
            }
            val data = ByteBuffer.wrap(out.toByteArray())
            data.order(ByteOrder.LITTLE_ENDIAN)
            data.position(0)
            return data
        } else {
            //不返回null
            return ByteBuffer.allocate(0)
        }
    }

    /**
     * 将数据下发至相机
     */
    fun txData(socket:Socket,data: ByteArray) {
        // The length field includes its own 4 bytes; the framed bytes are written and flushed at
        // once.
        val len = data.size+4
        val sd: ByteBuffer = ByteBuffer.allocate(len)
        sd.order(ByteOrder.LITTLE_ENDIAN)
        sd.putInt(len)
        sd.put(data)
        socket.getOutputStream().write(sd.array(), 0, len)
        socket.getOutputStream().flush()
    }
}
