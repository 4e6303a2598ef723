/*
 * Scans a QR code from a live camera preview and sends the decoded text, with the task id from the
 * launching intent, to the upload-by-PC API call. onResume asks for camera and storage
 * permissions, then initCamera opens the camera, sets its orientation and focus area, and adds a
 * fresh TextureView whose listener is this activity. When that surface is ready the preview
 * starts, and after the first autofocus callback startScan runs on an io thread, cropping the
 * overlay region from the preview and decoding it with ZXing until text is found. onPause releases
 * the camera, so each resume opens it again and builds a new preview view.
 */
package com.calvonex.photo.activity.Live

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Bundle
import android.os.Environment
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
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.le

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_uploadpc.*

import java.io.File
import java.io.FileOutputStream

class UploadByPCActivity : BaseActivity(), TextureView.SurfaceTextureListener {

    /**
     * Recreated on every initCamera call and cleared on pause; startScan reads its frames from the
     * view that was current when it started and stops once another one (or none) is current.
     */
    @Volatile var preview: TextureView? = null
    var camera: Camera? = null
    /**
     * Full preview frame reused across scan attempts: the first attempt takes a new bitmap from
     * the view, later ones copy into this one with getBitmap(Bitmap), which keeps the first size;
     * it is recycled only in onDestroy.
     */
    var bigBitmap: Bitmap? = null


    /**
     * Read once on first use from the extra that launch sets; null if the activity was started
     * without it.
     */
    val taskId: String? by lazy {
        intent.getStringExtra("intent_taskId")
    }

    companion object {
        fun launch(ctx: Context, taskId: String) {
            val intent = Intent(ctx, UploadByPCActivity::class.java)
            intent.putExtra("intent_taskId", taskId)
            ctx.startActivity(intent)
        }
    }

    override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture?, p1: Int, p2: Int) {

    }

    override fun onSurfaceTextureUpdated(p0: SurfaceTexture?) {

    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(p0: SurfaceTexture?): Boolean {
        return true
    }

    override fun onSurfaceTextureAvailable(p0: SurfaceTexture, p1: Int, p2: Int) {
        camera?.setPreviewTexture(p0)
        camera?.startPreview()
        // Scanning begins only in the autofocus callback, once each time a surface becomes
        // available, and the focus success flag is ignored; fromCallable moves startScan off the
        // main thread, and the empty error handler swallows anything it throws.
        camera?.autoFocus { _, _ ->
            Observable.fromCallable {
                startScan()
            }.subscribeOn(Schedulers.io()).subscribe({}, {})

        }
    }


    // Grabs the preview area inside the overlay frame and retries until a code is decoded; one
    // loop at a time, so an earlier loop ends before a later one takes the shared bitmap
    @Synchronized
    fun startScan() {
        val view = preview
        do {
            if (null == bigBitmap) {
                bigBitmap = view?.bitmap
            } else {
                view?.getBitmap(bigBitmap)
            }
        } while (view != null && view === preview && !bigBitmap!!.isRecycled && !scanFrame(bigBitmap!!))
    }

    // Decodes one preview frame and sends a code found in it; false when nothing decodes yet.
    fun scanFrame(frame: Bitmap): Boolean {
        // The overlay frame's coordinates are used directly as bitmap pixels, so the frame must
        // lie inside the preview bitmap; a frame at left 100, top 200, 400 by 400 takes columns
        // 100 to 499 and rows 200 to 599.
        val bitmap = Bitmap.createBitmap(frame, pc_overlay.frame.left, pc_overlay.frame.top, pc_overlay.frame.width(), pc_overlay.frame.height())
        // readQRImage recycles the crop it is given, so the crop is not used after this call.
        val result = readQRImage(bitmap)
        if (result.isEmpty()) {
            return false
        } else {
            handleResult(result)
            return true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Waits for a running scan pass, which onPause has already told to stop.
        synchronized(this) { bigBitmap?.recycle() }
    }

    // Saves a snapshot of the frame to external storage, then decodes it; returns "" when nothing is found
    fun readQRImage(bMap: Bitmap): String {
        // The same file is overwritten on each attempt; this write needs the storage permission
        // requested in onResume.
        val file = File(Environment.getExternalStorageDirectory().toString() + "/qrcode.png")
        var contents: String = ""
        FileOutputStream(file).use { bMap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        // Pixels are copied row by row as packed ARGB ints with stride equal to the width, so a
        // 400 by 400 crop fills 160000 entries for RGBLuminanceSource.
        val intArray = IntArray(bMap.width * bMap.height)
        bMap.getPixels(intArray, 0, bMap.width, 0, 0, bMap.width, bMap.height)
        val source = RGBLuminanceSource(bMap.width, bMap.height, intArray)
        val bitmap = BinaryBitmap(HybridBinarizer(source))
        val reader = MultiFormatReader()
        try {
            val result = reader.decode(bitmap)
            contents = result.text
        } catch (e: NotFoundException) {
            e.printStackTrace()
        } catch (e: ChecksumException) {
            e.printStackTrace()
        } catch (e: FormatException) {
            e.printStackTrace()
        } finally {
            // The input bitmap is recycled whether or not decoding succeeded.
            bMap.recycle()
        }
        return contents
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uploadpc)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; if either permission is refused a toast is shown and the screen
        // closes, otherwise the camera is set up.
        RxPermissions(this).request(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe{
            if(!it) {
                Toast.makeText(this, R.string.camera_permission_deny, Toast.LENGTH_SHORT).show()
                finish()
            } else {
                initCamera()
            }
        }
    }

    fun handleResult(result: String) {
        // Only non-empty text reaches the API; success is told and closes the screen, an error is
        // logged through le and shown.
        if(result.isNotEmpty()) {
            ApiManager.getInstance()
                    .uploadByPc(result,taskId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Toast.makeText(this, R.string.scan_upload_success, Toast.LENGTH_SHORT).show()
                        finish()
                    },{
                        le(it?.message?:"unknow error while scan upload by pc")
                        Toast.makeText(this, it?.message ?: "", Toast.LENGTH_SHORT).show()
                    })
        }
    }

    override fun onPause() {
        super.onPause()
        // Releasing here and nulling the field makes the next onResume open a fresh camera; the
        // scan loop ends with its preview, and the next surface starts a new one.
        releaseCamera()
    }

    private fun initCamera() {
        if(camera == null) {
            try {
                // Camera.open() with no argument opens the first back-facing camera.
                camera = Camera.open()
            } catch(e: Exception) {
                Toast.makeText(this, R.string.camera_init_failure, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        val cameraParameters = camera?.parameters
        // Any orientation other than landscape rotates both the display and the saved picture by
        // 90 degrees.
        if (this.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            cameraParameters?.set("orientation", "portrait")
            cameraParameters?.set("rotation", 90)
            camera?.setDisplayOrientation(90)
        } else {
            cameraParameters?.set("orientation", "landscape")
            camera?.setDisplayOrientation(0)
        }
        cameraParameters?.pictureFormat = ImageFormat.JPEG
        var focusAreas = ArrayList<Camera.Area>()
        // Focus areas take sensor coordinates and a weight of 1..1000, and only cameras that have any.
        val rect = pc_overlay.focusRect(this.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
        focusAreas.add(Camera.Area(rect, 1000))
        if ((cameraParameters?.maxNumFocusAreas ?: 0) > 0) cameraParameters?.focusAreas = focusAreas
        cameraParameters?.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        // Parameters are applied before the preview view exists, so they are in place when
        // onSurfaceTextureAvailable starts the preview.
        camera?.parameters = cameraParameters
        preview = TextureView(this)
        // Replacing the old view means each new surface triggers a new autofocus and scan cycle.
        pc_previewframe.removeAllViews()
        pc_previewframe.addView(preview)
        preview?.surfaceTextureListener = this
    }

    private fun releaseCamera() {

        camera?.stopPreview()
        camera?.release()
        camera = null
        preview = null
    }

    fun initView() {
        titlebar_back.setOnClickListener { finish() }
        titlebar_title.setText(R.string.upload_by_pc)
        // Tapping the preview asks for another autofocus with an empty callback, so it refocuses
        // without starting another scan.
        pc_previewframe.setOnClickListener { camera?.autoFocus { _, _ ->  } }

    }



}
