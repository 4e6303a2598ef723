/*
 * Keeps a single service that owns the current camera and passes each CameraListener callback on
 * to whatever listener was set last. The connecting flag stops a second initialize from starting
 * another attempt while a permission request or Wi-Fi connect is pending. The camera field is set
 * when a camera is opened or reports started. It is cleared by shutdown, or by onCameraStopped
 * from that same camera.
 */
package com.calvonex.photographer.ptp

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import com.calvonex.photographer.R
import com.calvonex.photographer.ptp.model.LiveViewData
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Finds the camera and keeps one connection to it: a PTP camera on USB (UsbManager), or else a
 * PTP/IP camera on Wi-Fi, at the phone hotspot's client address or, failing that, at the
 * camera_address/camera_port of the settings. Every camera callback goes to the listener set last.
 */
class PtpService private constructor(private var context: Context) : Camera.CameraListener {

    object Singleton {
        private var instance: PtpService? = null

        @JvmStatic
        @Synchronized
        fun getInstance(ctx: Context): PtpService {
            // Created once, under the lock, and only on the application context, so no screen's
            // context is kept.
            return instance ?: PtpService(ctx.applicationContext).also { instance = it }
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: Camera.CameraListener? = null
    private var camera: Camera? = null
    private var connecting = false

    private val permissionReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
            // Cleared whatever the answer, so a later initialize can try again.
            connecting = false
            if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                openUsb(device)
            } else {
                onError("USB permission denied")
            }
        }
    }

    fun setCameraListener(listener: Camera.CameraListener) {
        this.listener = listener
    }

    /**
     * Connects to the camera of the USB intent, or to the first attached USB device, or to the
     * Wi-Fi camera. A camera that is already connected is reported again as started.
     */
    fun initialize(ctx: Context?, intent: Intent?) {
        ctx?.let { context = it.applicationContext }
        camera?.let {
            // An open session is not reconnected; the listener just hears onCameraStarted again,
            // while a camera without an open session falls through to a new attempt.
            if (it.isSessionOpen) {
                listener?.onCameraStarted(it)
                return
            }
        }
        if (connecting) return
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // The intent's device wins; without one, the first entry of the manager's device list is
        // used.
        val device = intent?.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                ?: usbManager.deviceList.values.firstOrNull()
        if (device != null) {
            if (usbManager.hasPermission(device)) {
                openUsb(device)
            } else {
                connecting = true
                context.registerReceiver(permissionReceiver, IntentFilter(ACTION_USB_PERMISSION))
                // The broadcast is limited to this package, and made mutable so the system can add
                // the device and granted extras.
                usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                        Intent(ACTION_USB_PERMISSION).setPackage(context.packageName), PendingIntent.FLAG_MUTABLE))
            }
        } else {
            openWifi()
        }
    }

    /** Closes the session and the connection; the listener then gets onCameraStopped. */
    fun shutdown() {
        connecting = false
        // camera is cleared before the close starts, so a later initialize opens a fresh
        // connection.
        val cam = camera ?: return
        camera = null
        when (cam) {
            is PtpCamera -> cam.shutdown()
            is PtpIpCamera -> Observable.fromCallable {
                try {
                    cam.closeSession()
                } finally {
                    cam.socketMain.close()
                    cam.socketEvent.close()
                }
            }.subscribeOn(Schedulers.single()).subscribe({}, { loge(it) })
        }
    }

    private fun openUsb(device: UsbDevice) {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // Prefers the still-image class interface, else the first interface; a device without
        // interfaces ends in onError.
        val intf = (0 until device.interfaceCount).map { device.getInterface(it) }
                .firstOrNull { it.interfaceClass == UsbConstants.USB_CLASS_STILL_IMAGE }
                ?: (if (device.interfaceCount > 0) device.getInterface(0) else null)
        val bulkIn = intf?.let { endpoint(it, UsbConstants.USB_DIR_IN) }
        val bulkOut = intf?.let { endpoint(it, UsbConstants.USB_DIR_OUT) }
        // The device is opened only when both bulk endpoints exist.
        val connection = if (bulkIn != null && bulkOut != null) usbManager.openDevice(device) else null
        // Force claiming detaches a kernel driver that holds the interface; on any failure the
        // opened connection is closed before onError.
        if (intf == null || bulkIn == null || bulkOut == null || connection == null || !connection.claimInterface(intf, true)) {
            connection?.close()
            onError("cannot open USB device " + device.deviceName)
            return
        }
        val cam = if (device.vendorId == NikonCamera.VENDOR_ID)
            NikonCamera(connection, intf, bulkIn, bulkOut, this)
        else
            PtpCamera(connection, intf, bulkIn, bulkOut, this)
        // Stored before start, so shutdown can close a camera whose session is still opening.
        camera = cam
        cam.start()
    }

    private fun endpoint(intf: UsbInterface, direction: Int): UsbEndpoint? {
        return (0 until intf.endpointCount).map { intf.getEndpoint(it) }
                .firstOrNull { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == direction }
    }

    /** The PtpIpCamera constructor connects, so it is built off the main thread. */
    private fun openWifi() {
        connecting = true
        val hotspotClient = if (getWifiApState(context) == WIFI_AP_STATE_ENABLED)
            // With the hotspot on, the first address other than the literal "IP" is used;
            // otherwise, or when none is found, camera_address.
            getConnectedHotIP().firstOrNull { it != "IP" } else null
        val ip = hotspotClient ?: context.getString(R.string.camera_address)
        // toInt throws if camera_port is not a decimal number.
        val port = context.getString(R.string.camera_port).toInt()
        Observable.fromCallable { PtpIpCamera(ip, port, this) }
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Posted so that connecting and camera change on the main thread.
                    handler.post {
                        connecting = false
                        camera = it
                    }
                }, {
                    loge(it)
                    handler.post {
                        connecting = false
                        onNoCameraFound()
                    }
                })
    }

    override fun onCameraStarted(camera: Camera) {
        this.camera = camera
        listener?.onCameraStarted(camera)
    }

    override fun onCameraStopped(camera: Camera) {
        // A stop from an older camera leaves a newer current one in place; the listener hears it
        // either way.
        if (this.camera === camera) this.camera = null
        listener?.onCameraStopped(camera)
    }

    /**
     * This and the callbacks below pass their arguments on unchanged, and are dropped while no
     * listener is set.
     */
    override fun onNoCameraFound() {
        listener?.onNoCameraFound()
    }

    override fun onError(message: String?) {
        listener?.onError(message)
    }

    override fun onPropertyChanged(property: Int, value: Int) {
        listener?.onPropertyChanged(property, value)
    }

    override fun onPropertyStateChanged(property: Int, enabled: Boolean) {
        listener?.onPropertyStateChanged(property, enabled)
    }

    override fun onPropertyDescChanged(property: Int, values: IntArray?) {
        listener?.onPropertyDescChanged(property, values)
    }

    override fun onLiveViewStarted() {
        listener?.onLiveViewStarted()
    }

    override fun onLiveViewData(data: LiveViewData?) {
        listener?.onLiveViewData(data)
    }

    override fun onLiveViewStopped() {
        listener?.onLiveViewStopped()
    }

    override fun onCapturedPictureReceived(objectHandle: Int, filename: String?, thumbnail: Bitmap?, bitmap: Bitmap?) {
        listener?.onCapturedPictureReceived(objectHandle, filename, thumbnail, bitmap)
    }

    override fun onBulbStarted() {
        listener?.onBulbStarted()
    }

    override fun onBulbExposureTime(seconds: Int) {
        listener?.onBulbExposureTime(seconds)
    }

    override fun onBulbStopped() {
        listener?.onBulbStopped()
    }

    override fun onFocusStarted() {
        listener?.onFocusStarted()
    }

    override fun onFocusEnded(hasFocused: Boolean) {
        listener?.onFocusEnded(hasFocused)
    }

    override fun onFocusPointsChanged() {
        listener?.onFocusPointsChanged()
    }

    override fun onObjectAdded(handle: Int, format: Int) {
        listener?.onObjectAdded(handle, format)
    }

    companion object {
        /**
         * Used both for the receiver's filter and for the PendingIntent, so the permission answer
         * reaches permissionReceiver.
         */
        const val ACTION_USB_PERMISSION = "com.calvonex.photographer.USB_PERMISSION"
    }
}
