/*
 * Opens the camera into a TextureView, then grabs preview frames again and again, crops each to
 * the overlay frame and decodes it with ZXing until some text comes back. onResume asks for camera
 * and storage permissions before initCamera builds the preview, and onPause releases the camera,
 * so every resume builds it again. Scanning starts from the first autofocus callback and runs on
 * an IO thread. The first run of up to twelve digits in the decoded text is passed back through
 * setResult; text without digits, or a denied permission, passes back an empty string.
 */
package com.calvonex.photo.activity.Live

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import android.widget.Toast

import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.FormatException
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.tbruyelle.rxpermissions2.RxPermissions
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_scan.*

/*
 * ScanActivity returns its scan outcome under this extras key and result code.
 */
val SCAN_RESULT_KEY = "scan_result"
val SCAN_RESULT_CODE = 0x102

class ScanActivity : BaseActivity(), TextureView.SurfaceTextureListener {

    // Stays null until initCamera sets it and again after releaseCamera, so every use goes through
    // ?. calls.
    var camera: Camera? = null
    // Cleared on pause, which ends the scan loop reading from it; the next resume builds another.
    @Volatile var preview: TextureView? = null
    // Reused across frames: the first frame allocates it through preview.bitmap, and later frames
    // are copied into the same bitmap.
    var bigBitmap: Bitmap? = null

    override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture?, p1: Int, p2: Int) {

    }

    override fun onSurfaceTextureUpdated(p0: SurfaceTexture?) {

    }

    override fun onSurfaceTextureDestroyed(p0: SurfaceTexture?): Boolean {
        return true
    }

    // Runs once the TextureView surface exists. The autofocus callback starts the scan loop on an
    // IO thread, and the empty error handler discards any exception it throws.
    override fun onSurfaceTextureAvailable(p0: SurfaceTexture, p1: Int, p2: Int) {
        camera?.setPreviewTexture(p0)
        camera?.startPreview()
        camera?.autoFocus(object : Camera.AutoFocusCallback {
            override fun onAutoFocus(success: Boolean, camera: Camera?) {
                Observable.fromCallable({
                    startScan()
                }).subscribeOn(Schedulers.io()).subscribe({}, {})
            }
        })
    }

    // Captures one frame per pass and goes round again when nothing decodes. The loop stops
    // when text decodes, an exception is thrown or its preview is no longer the current one, and
    // runs one at a time, so an earlier loop ends before a later one takes the shared bitmap.
    @Synchronized
    @Throws(FileNotFoundException::class)
    fun startScan() {
        val view = preview
        while (view != null && view === preview) {
            if (bigBitmap == null) {
                bigBitmap = view.bitmap
            } else {
                view.getBitmap(bigBitmap)
            }
            // The bitmap is recycled once onDestroy has run, so the scan stops there.
            if (bigBitmap != null && bigBitmap!!.isRecycled) {
                return
            }
            if (scanFrame(bigBitmap!!)) return
        }
    }

    // Decodes one preview frame and hands a code back; false when nothing decodes yet.
    @Throws(FileNotFoundException::class)
    fun scanFrame(frame: Bitmap): Boolean {
        // Crops to the overlay's frame rectangle. createBitmap throws if that rectangle goes
        // past the preview bitmap.
        val target = Bitmap.createBitmap(frame, this.scanner_overlay.frame.left, this.scanner_overlay.frame.top,
                this.scanner_overlay.frame.width(), this.scanner_overlay.frame.height())
        // readQRImage recycles its argument, so each pass decodes a fresh crop while bigBitmap
        // stays usable.
        val code = readQRImage(target)
        if (code.isEmpty()) {
            // nothing decoded yet, grab the next frame
            return false
        } else {
            val pattern = "[0-9]{1,12}".toRegex()
            if (pattern.containsMatchIn(code)) {
                setResult(SCAN_RESULT_CODE, Intent().putExtra(SCAN_RESULT_KEY, doubleToCode(pattern.find(code)?.value
                        ?.toDouble()!!)))
                finish()
            } else {
                // The toast is posted to the main looper because startScan runs on an IO
                // thread.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(this@ScanActivity, R.string.barcode_not_match, Toast.LENGTH_SHORT).show()
                }
                setResult(SCAN_RESULT_CODE, Intent().putExtra(SCAN_RESULT_KEY, ""))
                finish()
            }
            return true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycling here makes startScan's isRecycled check end any pending loop; it waits for a
        // running pass, which onPause has already told to stop.
        synchronized(this) { bigBitmap?.recycle() }
    }

    // Writes the crop as a JPEG at quality 80 to external storage, then decodes its ARGB pixels
    // with a HybridBinarizer and a MultiFormatReader that tries every supported format. Returns ""
    // when no code is found or a checksum or format check fails, and always recycles bMap.
    @Throws(FileNotFoundException::class)
    fun readQRImage(bMap: Bitmap): String {
        var contents: String
        val path = Environment.getExternalStorageDirectory().toString() + "/qrcode.png"
        val file = File(path)
        FileOutputStream(file).use { bMap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        val pixels = IntArray(bMap.width * bMap.height)
        bMap.getPixels(pixels, 0, bMap.width, 0, 0, bMap.width, bMap.height)
        val source = RGBLuminanceSource(bMap.width, bMap.height, pixels)
        val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
        val reader = MultiFormatReader()
        try {
            val result = reader.decode(binaryBitmap)
            contents = result.text
        } catch (e: NotFoundException) {
            e.printStackTrace()
            return ""
        } catch (e: ChecksumException) {
            e.printStackTrace()
            return ""
        } catch (e: FormatException) {
            e.printStackTrace()
            return ""
        } finally {
            bMap.recycle()
        }
        return contents
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Permissions are requested on every resume. If they are refused, the activity returns an
        // empty result and finishes.
        RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
            if (it) {
                initCamera()
            } else {
                Toast.makeText(this@ScanActivity, R.string.camera_permission_deny, Toast.LENGTH_SHORT).show()
                setResult(SCAN_RESULT_CODE, Intent().putExtra(SCAN_RESULT_KEY, ""))
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Releasing here frees the camera for other apps; onResume opens it again through
        // initCamera.
        releaseCamera()
    }

    // If Camera.open throws, finish is called but the rest still runs, and the ?. calls turn those
    // steps into no-ops.
    private fun initCamera() {
        if (camera == null) {
            try {
                camera = Camera.open()
            } catch (ex: Exception) {
                Toast.makeText(this, R.string.camera_init_failure, Toast.LENGTH_SHORT).show()
                finish()
            }

        }
        val parameters = camera?.parameters
        // In portrait, the display is turned 90 degrees so the preview stands upright.
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            parameters?.set("orientation", "portrait")
            parameters?.set("rotation", 90)
            camera?.setDisplayOrientation(90)
        } else {
            parameters?.set("orientation", "landscape")
            camera?.setDisplayOrientation(0)
        }
        parameters?.setPictureFormat(ImageFormat.JPEG)
        val areas: ArrayList<Camera.Area> = ArrayList()
        // Focus areas take sensor coordinates and a weight of 1..1000, and only cameras that have any.
        areas.add(Camera.Area(this.scanner_overlay.focusRect(resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE), 1000))
        if ((parameters?.maxNumFocusAreas ?: 0) > 0) parameters?.focusAreas = areas
        parameters?.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        camera?.parameters = parameters
        // Every call replaces the previous preview view. Setting the listener makes
        // onSurfaceTextureAvailable fire once the new surface is ready.
        preview = TextureView(this)
        this.scanner_previewframe.removeAllViews()
        this.scanner_previewframe.addView(preview)
        preview?.surfaceTextureListener = this
    }

    private fun releaseCamera() {
        camera?.stopPreview()
        camera?.release()
        camera = null
        preview = null
    }

    public fun initView() {
        this.titlebar_back.setOnClickListener {
            finish()
        }
        this.titlebar_title.setText(R.string.scan_title)
        this.scanner_previewframe.setOnClickListener {
            // Refocuses with an empty callback, so a tap does not start a second scan loop.
            camera?.autoFocus { _, _ -> }
        }
    }
}
