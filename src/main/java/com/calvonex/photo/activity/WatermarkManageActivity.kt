/*
 * Lets the user choose a watermark, drag, resize and fade it over a preview area, and save its
 * placement to the server. The list wms always starts with one default entry at index 0; loadData
 * fills or adjusts that slot from the server and appends the user's other watermarks, which
 * WMItemAdapter shows as a grid of thumbnails. Assigning currentPos runs setWmAndPosition, which
 * loads the image and copies the entry's geometry and opacity onto wm_container, wm_img and the
 * opacity bar. The touch and slider handlers mark the selected entry as changed. saveWm then edits
 * it, adds it, or uploads it and then adds it, depending on whether it has a key, a watermark_id
 * or only a local path.
 */
package com.calvonex.photo.activity

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar

import com.facebook.drawee.view.SimpleDraweeView
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.utils.Etag
import com.tbruyelle.rxpermissions2.RxPermissions
import com.calvonex.photo.R
import com.calvonex.photo.app.AccountManager
import com.calvonex.photo.activity.Live.LogErrorConsumer
import com.calvonex.photo.model.WatermarkBean
import com.calvonex.photo.network.ApiException
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.ld
import com.calvonex.photographer.ptp.ViewWrapper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_wmmanage.*

import java.io.File
import java.io.FileInputStream
import java.net.URL
import java.nio.ByteBuffer

import kotlin.properties.Delegates

class WatermarkManageActivity : BaseActivity() {
    /**
     * Timestamp for the ld timing logs; each log prints the milliseconds elapsed since the last
     * reset and then resets it.
     */
    var t: Long = 0

    /**
     * Read once from the launching intent; when true, initView opens the gallery picker straight
     * away.
     */
    val needAddNew: Boolean by lazy {
        intent.getBooleanExtra("intent_boolean", false)
    }

    companion object {
        /**
         * Stores the flag under the same extra name that needAddNew reads.
         */
        fun launch(ctx: Context, needAddNew: Boolean? = false) {
            ctx.startActivity(Intent(ctx, WatermarkManageActivity::class.java).apply {
                putExtra("intent_boolean", needAddNew)
            })
        }
    }

    /**
     * Key of the built-in default watermark image; entries with this key are saved with the
     * default flag, and the delete button shows this key's thumbnail.
     */
    val default_wm_key = "FnyyDBAdETfd2f0AZT8zb-kZPbNP"
    /**
     * The observable delegate calls setWmAndPosition on every assignment, even when the value is
     * the same; -1 means no selection, which clears the image.
     */
    var currentPos: Int by Delegates.observable(-1) { _, _, newValue ->
        setWmAndPosition(newValue)
    }
    /**
     * Index 0 is the default watermark slot, with an empty id and is_default 1. Its first geometry
     * is read from the views when the list is first accessed, and loadData later replaces the
     * entry or rewrites its size and position.
     */
    val wms: MutableList<WatermarkBean> by lazy {
        mutableListOf(
                WatermarkBean(
                        "",
                        AccountManager.getInstance(this).getCurrentUserInfo().sys_user_id,
                        wm_container.x + wm_img.x,
                        wm_container.y + wm_img.y,
                        wm_container.width.toFloat(),
                        wm_container.height.toFloat(),
                        default_wm_key,
                        wm_layout.width.toFloat(),
                        wm_layout.height.toFloat(),
                        1,
                        1f,
                        ""
                ))
    }
    /**
     * Shares the wms instance with the adapter, so every change to the list must be followed by
     * notifyDataSetChanged. WmAdapterFactory builds it: delete asks, deletes the watermark on the
     * server (a local-only entry is just dropped), then selects the default at 0.
     */
    internal val adapter: WMItemAdapter by lazy(WmAdapterFactory(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wmmanage)
        t = System.currentTimeMillis()
        ld("0 " + (System.currentTimeMillis() - t))
        initView()
        ld("finish")
    }

    /**
     * Placement for a newly picked watermark: the first point puts its top-left so it sits 50px in
     * from wm_layout's bottom-right corner, and the second is wm_img's size. For example, a
     * 1080x720 layout with a 200x100 image gives (830, 570) and size 200x100. Being lazy, it is
     * computed once, at the first pick.
     */
    val defaultPoints: List<PointF> by lazy {
        listOf(
                PointF(wm_layout.width - wm_img.width - 50f, wm_layout.height - wm_img.height - 50f),
                PointF(wm_img.width.toFloat(), wm_img.height.toFloat()))
    }
    private fun initView() {
        ld("1 " + (System.currentTimeMillis() - t))
        t = System.currentTimeMillis()
        titlebar_back.setOnClickListener { finish() }
        titlebar_title.text = getString(R.string.watermark_manage)
        right_tv.setText(R.string.add_watermark)
        right_tv.visibility = View.VISIBLE

        // Only resets the preview image and hides the container; the selected entry in wms is left
        // as it is.
        wm_delete.setOnClickListener {
            wm_img.setImageURI(Uri.parse(ApiManager.getInstance().generateThumbnailUrl(default_wm_key)))
            wm_container.visibility = View.GONE
        }
        // While the scale handle is dragged, the finger's offset from wm_container's window
        // origin, clamped at 0, becomes the new container size. For example, with the container at
        // (100, 200) and the finger at (400, 350), the size becomes 300x150. The size bar is then
        // updated to match.
        wm_scale.setOnTouchListener{ v, e ->
            when (e.action) {
                MotionEvent.ACTION_MOVE  -> {
                    val bigLoc = intArrayOf(0, 0)
                    wm_scale.getLocationInWindow(intArrayOf(0, 0))
                    wm_container.getLocationInWindow(bigLoc)
                    var x = Math.max((e.rawX - bigLoc[0]).toInt(), 0)
                    var y = Math.max((e.rawY - bigLoc[1]).toInt(), 0)

                    animScaleWm(x, y, true)
                }
            }
            true
        }
        // Captured by the touch closure, so they persist between events of one drag: the offset
        // from the finger to the container's origin, set on ACTION_DOWN.
        var dX = 0f
        var dY = 0f
        ld("2 " + (System.currentTimeMillis() - t))
        t = System.currentTimeMillis()
        wm_img.setOnTouchListener { view, event ->
            if (wms.getOrNull(currentPos)?.isChanged == false)
                wms[currentPos].isChanged = true
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dX = wm_container.x - event.rawX
                    dY = wm_container.y - event.rawY
                }
                MotionEvent.ACTION_MOVE  -> {
                    // The move is applied only if the image rectangle at the proposed position,
                    // shifted by half the scale handle, still lies inside wm_layout. Otherwise the
                    // container stays where it was.
                    val bigRect = RectF(0f,0f, wm_layout.width.toFloat(), wm_layout.height.toFloat())
                    var smaRect = RectF(event.rawX + dX + wm_scale.width / 2,
                            event.rawY+dY + wm_scale.height / 2,
                            wm_img.width + event.rawX + dX + wm_scale.width / 2,
                            wm_img.height + event.rawY+dY + wm_scale.height / 2 )
                    ld("bigRect: " + bigRect)
                    ld("smaRect: " + smaRect)
                    if (bigRect.contains(smaRect))
                        // A zero-duration animation makes the container jump straight to the
                        // finger.
                        wm_container.animate()
                        .x(event.rawX + dX)
                                .y(event.rawY + dY)
                                .setDuration(0)
                                .start()
                }
                else -> false
            }
            true
        }
        ld("3 " + (System.currentTimeMillis() - t))
        t = System.currentTimeMillis()

        // The size bar runs from 0 to 100 as the container's share of the layout width. Posting
        // waits for measured widths; for example, a 270px container in a 1080px layout gives 25.
        wm_size.max = 100
        wm_size.post {
            wm_size.progress = (wm_size.max * (wm_container.width.toFloat() / wm_layout.width)).toInt()
        }
        wm_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Width and height both scale with the layout's own dimensions, keeping its
                    // aspect ratio. For example, 25 on a 1080x720 layout gives 270x180.
                    // changeSeekbar stays false, so the bar is not written back while the user
                    // drags it.
                    val x =  wm_layout.width * ((progress.toFloat() / seekBar.max))
                    val y = wm_layout.height * ((progress.toFloat() / seekBar.max))
                    animScaleWm(x.toInt(), y.toInt())
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        ld("4 " + (System.currentTimeMillis() - t))
        t = System.currentTimeMillis()
        // The bar stores transparency, not opacity: 0 means fully opaque and 100 means invisible,
        // so a progress of 30 gives alpha 0.7.
        wm_opacity.max = 100
        wm_opacity.progress = 0
        wm_opacity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    if (wms.getOrNull(currentPos)?.isChanged == false)
                        wms[currentPos].isChanged = true
                    wm_img.alpha = 1 - (progress.toFloat() / wm_opacity.max)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        ld("5 " + (System.currentTimeMillis() - t))
        t = System.currentTimeMillis()

        // After the storage permission is granted, opens the gallery; request code 258 is matched
        // in onActivityResult.
        right_tv.setOnClickListener {
            RxPermissions(this@WatermarkManageActivity)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        if (granted) {
                            val i = Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

                            startActivityForResult(i, 258)
                        }
                    }
        }

        wm_ma_save.setOnClickListener {
            saveWm()
        }

        // Posted so it runs after layout, when the container and layout sizes that loadData copies
        // into the default entry are measured.
        wm_list.post {
            loadData()
        }
        wm_list.layoutManager = GridLayoutManager(this, 4)
        wm_list.adapter = adapter
        ld("6 " + (System.currentTimeMillis() - t))
        t = System.currentTimeMillis()
        // Same picker flow as the add button, triggered on launch when the intent asked for it.
        if (needAddNew) {
            val rxPermissions = RxPermissions(this)
            rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe {
                        if (it) {
                            val i = Intent(
                                    Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

                            startActivityForResult(i, 258)
                        }
                    }
        }
        ld("7 " + (System.currentTimeMillis() - t))
        t = System.currentTimeMillis()
    }

    /**
     * Guards on a valid selection and a pending change, then shows a progress dialog and picks one
     * of four save paths from the entry's key and watermark_id.
     */
    private fun saveWm() {
        if (currentPos < 0 || currentPos > wms.lastIndex) {
            showToast(R.string.not_set_watermark)
            return
        }

        if (!wms[currentPos].isChanged) {
            showToast(R.string.no_change_wm)
            return
        }
        // Cleared up front, before any request starts; a failed save sets it again, so the entry
        // can be saved once more.
        wms[currentPos].isChanged = false

        val dialog = ProgressDialog.show(this@WatermarkManageActivity, "", getString(R.string.updating_watermark))
        // Copies the geometry and opacity on screen into the saved entry, so selecting it again
        // restores them.
        fun keepPlacement() {
            wms[currentPos].x = wm_container.x + wm_img.x
            wms[currentPos].y = wm_container.y + wm_img.y
            wms[currentPos].width = wm_img.width.toFloat()
            wms[currentPos].height = wm_img.height.toFloat()
            wms[currentPos].opacity = 1 - wm_opacity.progress.toFloat()/wm_opacity.max
        }
        // A failed save closes the dialog, marks the entry changed again and says why.
        val saveFailed = Consumer<Throwable> {
            dialog.dismiss()
            wms[currentPos].isChanged = true
            if (it is ApiException) showToast(it.displayMessage) else showToast(R.string.save_fail)
        }
        // A non-empty key means the image is already stored on the server, so only the placement
        // data needs sending.
        if (wms[currentPos].key.isNotEmpty()) {
            if (wms[currentPos].key == default_wm_key) {
                // A default entry that already has an id is edited with the default flag. The
                // current view geometry and opacity are then copied into the entry, so selecting
                // it again restores them.
                if (wms[currentPos].watermark_id.isNotEmpty()) {
                    editWmInfo(wms[currentPos].watermark_id, wms[currentPos].key, true)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                keepPlacement()
                                dialog.dismiss()
                            }, saveFailed)
                } else {
                    // A default entry without an id is added; the returned watermark_id is stored
                    // so that the next save takes the edit branch, and the geometry and opacity
                    // are copied as above.
                    addWmInfo(wms[currentPos].key, true)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                wms[currentPos].watermark_id = it["watermark_id"] ?: ""
                                wms[currentPos].key = default_wm_key
                                keepPlacement()
                                dialog.dismiss()
                            }, saveFailed)
                }
            } else {
                // A non-default entry on the server has only its placement updated, without the
                // default flag; the geometry and opacity are copied into the entry as above.
                editWmInfo(wms[currentPos].watermark_id ?: "", wms[currentPos].key)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            keepPlacement()
                            dialog.dismiss()
                        }, saveFailed)
            }
        } else if (wms[currentPos].path.isNotEmpty()) {
            // A local-only entry is keyed by the file's Etag hash. A hash already present in wms
            // is rejected as a duplicate before any upload happens.
            var key = Etag.file(wms[currentPos].path)
            if (wms.map { it.key }.contains(key)) {
                showToast(R.string.watermark_repeat)
                dialog.dismiss()
                return
            }
            // The upload token is fetched before the upload starts. The synchronous put then runs
            // on the io scheduler and is chained into addWmInfo, so the record is created only
            // after the upload succeeds.
            val token = ApiManager.getInstance().qiniuUploadToken()
            Observable.fromCallable {
                val uploadManager = UploadManager(ApiManager.qiniuConfig())
                val info = uploadManager.syncPut(wms[currentPos].path, key, token, null)
                if (!info.isOK) throw IllegalStateException(info.error ?: "upload failed")
                info
            }
                    .subscribeOn(Schedulers.io())
                    .flatMap {
                        addWmInfo(key)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dialog.dismiss()
                        // Replaces the local entry with one that has the server id and the
                        // uploaded key, is_default 0 and an empty path, so later saves take the
                        // edit branch.
                        val wm = WatermarkBean(
                                it["watermark_id"] as String,
                                AccountManager.getInstance(this@WatermarkManageActivity).getCurrentUserInfo().sys_user_id,
                                wm_container.x + wm_img.x,
                                wm_container.y + wm_img.y,
                                wm_img.width.toFloat(),
                                wm_img.height.toFloat(),
                                key,
                                wm_layout.width.toFloat(),
                                wm_layout.height.toFloat(),
                                0,
                                1 - wm_opacity.progress.toFloat()/wm_opacity.max,
                                "")
                        wms[currentPos] = wm
                        adapter.notifyDataSetChanged()
                    }, saveFailed)

        }

    }

    /**
     * Sends the image's position as the container offset plus the image's offset inside it, the
     * image size, and the layout size it was placed in. It also sends the default flag as 1 or 0
     * and the opacity as 1 minus the bar fraction.
     */
    private fun editWmInfo(wmId: String, key: String, isDefault: Boolean = false)
            = ApiManager.getInstance()
            .editWatermarks(
                    wmId,
                    wm_container.x + wm_img.x,
                    wm_container.y + wm_img.y,
                    wm_img.width.toFloat(),
                    wm_img.height.toFloat(),
                    wm_layout.width.toFloat(),
                    wm_layout.height.toFloat(),
                    key,
                    if (isDefault) 1 else 0,
                    1 - wm_opacity.progress.toFloat()/wm_opacity.max)

    /**
     * Same payload as editWmInfo without an id; the server's reply map supplies watermark_id.
     */
    private fun addWmInfo(key: String, isDefault: Boolean = false) =
            ApiManager.getInstance()
                    .addWatermarks(
                            wm_container.x + wm_img.x,
                            wm_container.y + wm_img.y,
                            wm_img.width.toFloat(),
                            wm_img.height.toFloat(),
                            wm_layout.width.toFloat(),
                            wm_layout.height.toFloat(),
                            key,
                            if (isDefault) 1 else 0,
                            1 - wm_opacity.progress.toFloat()/wm_opacity.max)

    /**
     * Out-of-range positions, including -1, clear the preview image and leave the container as it
     * was.
     */
    fun setWmAndPosition(pos: Int) {
        if (pos < 0 || pos > wms.lastIndex) {
            wm_img.setImageResource(0)
            return
        }

        val wm = wms[pos]
        ld(wm)
        // An empty key means a picked file not yet uploaded. From Android N onward it is shown
        // through FileProvider with the packageName + ".provider" authority instead of a file URI.
        if (wm.key.isEmpty()) {
            val file = File(wm.path)
            var uri = Uri.fromFile(file)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                uri = FileProvider.getUriForFile(this, applicationInfo.packageName + ".provider", file)
            ld("" + file.absolutePath)
            wm_img.setImageURI(uri)
        } else {
            // Server watermarks are downloaded and decoded on the io scheduler and set on the main
            // thread.
            Observable.fromCallable {
                URL(ApiManager.getInstance().generateThumbnailUrl(wm.key)).openStream().use {
                    BitmapFactory.decodeStream(it)
                }
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        wm_img.setImageBitmap(it)
                    }, LogErrorConsumer)
        }

        // The container is sized to the image plus the scale handle and shifted up-left by half
        // the delete button. For example, with x = 500 and a 40px delete button, container.x
        // becomes 480.
        val wid = wm.width + wm_scale.width
        val hei = wm.height + wm_scale.height
        ViewWrapper(wm_container).setWidth(wid.toInt())
        ViewWrapper(wm_container).setHeight(hei.toInt())
        wm_container.x = wm.x - wm_delete.width / 2
        wm_container.y = wm.y - wm_delete.height / 2
        wm_img.alpha = wm.opacity
        ld("opacity: ${wm.opacity} progress : ${((1 - wm.opacity) * wm_opacity.max).toInt()}")
        // Converts opacity back to bar progress: 0.7 gives 30. This is set from code, so fromUser
        // is false and the entry is not marked changed.
        wm_opacity.progress = ((1 - wm.opacity) * wm_opacity.max).toInt()
        wm_container.visibility = View.VISIBLE
    }

    /**
     * Fetches the user's watermarks once the list has been laid out; the result is merged into wms
     * and the default is selected.
     */
    fun loadData() {
        val dialog = ProgressDialog.show(this@WatermarkManageActivity, "", getString(R.string.loading_watermarks))
        ApiManager.getInstance()
                .watermarks
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // If the server has a default watermark, the first one replaces slot 0.
                    // Otherwise slot 0 takes the container's size and is placed 50px in from the
                    // layout's bottom-right corner.
                    if (it.map { it.is_default }.contains(1)) {
                        wms[0] = it.filter { it.is_default == 1 }[0]
                    } else {
                        wms[0].width = wm_container.width.toFloat()
                        wms[0].height = wm_container.height.toFloat()
                        wms[0].x = wm_layout.width - wms[0].width - 50
                        wms[0].y = wm_layout.height - wms[0].height - 50
                    }
                    // Non-default watermarks are appended after slot 0, so each call adds them
                    // again.
                    wms.addAll(it.filter { it.is_default == 0 })
                    adapter.notifyDataSetChanged()
                    dialog.dismiss()
                    // Set after notifyDataSetChanged, so the default entry is shown once the list
                    // is filled.
                    currentPos = 0
                }, {
                    dialog.dismiss()
                    if (it is ApiException) showToast(it.displayMessage) else showToast(R.string.load_watermarks_failure)
                })

    }

    /**
     * Resolves the picked image's content URI to a file path through the DATA column before
     * reading the file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                258 -> {
                    val selectedImage = data?.data
                    val filePathColumn = arrayOf<String>(MediaStore.Images.Media.DATA)
                    // Get the cursor
                    val cursor = contentResolver.query(selectedImage,
                            filePathColumn, null, null, null)
                    // use closes the cursor even when reading it throws.
                    val imgPath: String? = cursor!!.use {
                        cursor.moveToFirst()
                        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                        cursor.getString(columnIndex)
                    }
                    // Cloud and document providers may give no file path.
                    if (imgPath == null) {
                        showToast(R.string.watermark_no_file)
                        return
                    }
                    val f = File(imgPath)
                    // Reads the first four bytes and compares them with the signature array; files
                    // that do not match get the must-be-PNG toast and are not added.
                    val bb = ByteBuffer.allocate(4)
                    FileInputStream(f).use { it.read(bb.array(), 0, 4) }
                    // PNG file signature
                    val bs = byteArrayOf(0x89.toByte(),'P'.toByte(),'N'.toByte(),'G'.toByte())
                    if (bs.contentEquals(bb.array())) {
                        // Marked as changed so saveWm accepts it without further edits, and it
                        // uses the bottom-right placement from defaultPoints.
                        val wm = WatermarkBean(
                                photographer_id = AccountManager.getInstance(this@WatermarkManageActivity).getCurrentUserInfo().sys_user_id,
                                x = defaultPoints[0].x,
                                y = defaultPoints[0].y,
                                width = defaultPoints[1].x,
                                height = defaultPoints[1].y,
                                photo_width = wm_layout.width.toFloat(),
                                photo_height = wm_layout.height.toFloat(),
                                opacity = 1f,
                                path = f.absolutePath,
                                isChanged = true
                        )
                        wms.add(wm)
                        adapter.notifyDataSetChanged()
                        // Selecting the new last index displays the picked file in the preview.
                        currentPos = wms.lastIndex
                    } else {
                        showToast(R.string.watermark_must_png)
                    }

                }
            }
        }
    }

    /**
     * The layout height is cached on first use by animScaleWm.
     */
    val wmLayoutHeight: Float by lazy {
        wm_layout.height.toFloat()
    }
    /**
     * Builds the proposed image rectangle from wm_img's offset to the container position plus the
     * new size, less half the scale handle. If that rectangle leaves wm_layout, the call does
     * nothing. Otherwise a zero-duration animator sets the width and height through ViewWrapper at
     * once.
     */
    fun animScaleWm(wid: Int, height: Int, changeSeekbar: Boolean = false) {
        val bigRect = RectF(0f,0f, wm_layout.width.toFloat(), wmLayoutHeight)
        val smaRect = RectF(wm_img.x, wm_img.y,
                wid+wm_container.x - wm_scale.width / 2,
                height+wm_container.y - wm_scale.height / 2)
        ld("bigRect: " + bigRect)
        ld("smaRect: " + smaRect)
        if (!bigRect.contains(smaRect)) return

        if (wms.getOrNull(currentPos)?.isChanged == false)
            wms[currentPos].isChanged = true
        val pvhX = PropertyValuesHolder.ofInt("width", wid)
        val pvhY = PropertyValuesHolder.ofInt("height", height)
        val ani = ObjectAnimator.ofPropertyValuesHolder(ViewWrapper(wm_container), pvhX, pvhY)
        ani.duration = 0
        ani.start()
        // Only the scale-handle drag passes true, so the size bar follows handle resizing but not
        // its own changes.
        if (changeSeekbar)
            wm_size.progress = (wm_size.max * (wm_container.width.toFloat() / wm_layout.width)).toInt()
    }

    /**
     * Holds a grid cell's thumbnail and its delete button.
     */
    internal class WMItemViewHoder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumb: SimpleDraweeView = itemView.findViewById(R.id.wmm_thumb)
        val delete: ImageView = itemView.findViewById(R.id.wmm_delete)
    }

    /**
     * Reads the activity's list directly and keeps no copy; click and delete events are passed
     * back to the activity as positions.
     */
    internal class WMItemAdapter(val ctx: Context,
                                val datas: List<WatermarkBean>,
                                val clickListener: (Int) -> Unit,
                                val deleteListener: (Int) -> Unit
                        ) : RecyclerView.Adapter<WMItemViewHoder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WMItemViewHoder {
            return WMItemViewHoder(LayoutInflater.from(ctx).inflate(R.layout.wm_manage_item, parent, false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        /**
         * Entries with a key load their server thumbnail; local entries load the file, through
         * FileProvider from Android N onward.
         */
        override fun onBindViewHolder(holder: WMItemViewHoder, position: Int) {
            if (datas[position].key.isNotEmpty())
                holder.thumb.setImageURI(ApiManager.getInstance().generateThumbnailUrl(datas[position].key), ctx)
            else {
                var uri = Uri.fromFile(File(datas[position].path))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    uri = FileProvider.getUriForFile(ctx, ctx.applicationInfo.packageName + ".provider", File(datas[position].path))
                holder.thumb.setImageURI(uri, ctx)
            }

            // Every thumbnail gets the same grey SRC_ATOP tint.
            holder.thumb.setColorFilter(ctx.resources.getColor(R.color.text_99), PorterDuff.Mode.SRC_ATOP)
            // The position is captured at bind time; the activity's notifyDataSetChanged after
            // each list change rebinds the cells with current positions.
            holder.thumb.setOnClickListener {
                clickListener.invoke(position)
            }
            // Default entries hide the delete button; all other entries show it (a recycled holder
            // may have hidden it) and report their position to deleteListener.
            if (datas[position].is_default == 1)
                holder.delete.visibility = View.GONE
            else {
                holder.delete.visibility = View.VISIBLE
                holder.delete.setOnClickListener {
                    deleteListener.invoke(position)
                }
            }
        }
    }
}
