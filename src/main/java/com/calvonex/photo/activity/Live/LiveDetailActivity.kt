/*
 * Shows one shooting task: it fetches the task by the id passed in the launch intent, fills the
 * header, share card and watermark preview, and pages the task's photos into a four-column grid.
 * Photo loading flows through the currentPage property, whose setter calls loadPhotos, so
 * scrolling, pull-to-refresh and returning from other screens all reload by assigning it. Editing
 * controls (name, time and address pickers, cover, watermark, uploads, multi-select hide, delete
 * and download) are wired only when checkTaskEditable passes, which needs task to be loaded first.
 * Upload state arrives through application observers registered in onCreate and removed in
 * onDestroy, and finish always hands the possibly edited task back to the caller.
 */
package com.calvonex.photo.activity.Live

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.AppBarLayout
import android.support.v4.content.FileProvider
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.facebook.drawee.view.SimpleDraweeView
import com.qiniu.android.storage.UploadManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.app.ObserverModeListener
import com.calvonex.photo.app.PhotoApplication
import com.calvonex.photo.db.DBManager
import com.calvonex.photo.model.Area
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.model.PhotosItem
import com.calvonex.photo.model.Watermark
import com.calvonex.photo.network.ApiException
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.GlideApp
import com.calvonex.photo.utils.ImageUtil
import com.calvonex.photo.utils.ld
import com.calvonex.photographer.ptp.ViewWrapper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

import kotlin.properties.Delegates
import kotlin.reflect.KProperty

import top.zibin.luban.Luban

import zlc.season.rxdownload2.RxDownload
import zlc.season.rxdownload2.entity.DownloadFlag
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.utils.Etag
import com.calvonex.photo.utils.le
import com.calvonex.photo.utils.showConfirmDialog
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref
import zlc.season.rxdownload2.entity.DownloadEvent

class LiveDetailActivity : BaseActivity() {
    companion object {
        /**
         * Starts this screen for a result under request code 262 with the id in intent_taskId,
         * which taskId reads back lazily; finish supplies the result.
         */
        fun launch(context: Activity, taskId: String) {
            val i = Intent(context, LiveDetailActivity::class.java)
            i.putExtra("intent_taskId", taskId)
            context.startActivityForResult(i, 262)
        }

        /**
         * Process-wide flags kept in the companion so they outlive one screen; a new instance
         * copies the two uploading flags as the starting values of isUploadedByPhone and
         * isUploadedByCamera.
         */
        var isUploadingByPhone = false
        var isUploadingByCamera = false
        /**
         * Set elsewhere, including by the hide action below, to ask the next onResume to reload
         * page 1; onResume clears it after use.
         */
        var haveNewTaskPhotos = false
    }

    /**
     * Lazy because the activity's intent is not available while fields are initialised; it is read
     * on first use, after onCreate has started.
     */
    val taskId by lazy { intent.getStringExtra("intent_taskId") }
    /**
     * Server timestamp format; the trailing Z is a quoted literal, so the zone comes only from the
     * formatter's own timeZone, which initView sets to UTC.
     */
    val sdfTz = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    /**
     * Short display format for the time row, in the device's default zone.
     */
    val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm")

    /**
     * Every assignment, even of the same value, reruns updateUploadStatus, so the button label
     * follows each observer callback.
     */
    var isUploadedByCamera: Boolean by Delegates.observable(isUploadingByCamera) { property: KProperty<*>, old: Boolean, new: Boolean ->
        updateUploadStatus()
    }
    var isUploadedByPhone: Boolean by Delegates.observable(isUploadingByPhone) { property: KProperty<*>, old: Boolean, new: Boolean ->
        updateUploadStatus()
    }
    /**
     * Both listeners read the running state from the intent_running extra of the posted bundle and
     * push it into the observable flags above.
     */
    val uploadCameraListener: (Bundle) -> Unit = {
        isUploadedByCamera = it.getBoolean("intent_running")
    }
    val uploadPhoneListener: (Bundle) -> Unit = {
        isUploadedByPhone = it.getBoolean("intent_running")
    }
    /**
     * Kept so onDestroy removes the very instances onCreate registered.
     */
    private val phoneObserver = ObserverModeListener(uploadPhoneListener)
    private val cameraObserver = ObserverModeListener(uploadCameraListener)

    val db by lazy { DBManager.getInstance(applicationContext) }
    /**
     * The area tree is three nested lists: provinces holds level-1 areas, citys[i] the children of
     * provinces[i], and distincts[i][j] the children of citys[i][j], so the three indexes line up
     * with the address picker's columns. Touching distincts forces the other two.
     */
    val provinces by lazy { db.getAreaListByLevel(1) }
    val citys by lazy { provinces.map { db.getAreaListByParentId(it.area_id) } }
    /**
     * Kotlin's lazy is synchronized by default, so if the address picker runs before the
     * background preload in initData finishes, the main thread waits for that build instead of
     * running the queries a second time.
     */
    val distincts by lazy { citys.map { it.map { db.getAreaListByParentId(it.area_id) } } }

    /**
     * Backing list for the grid, shared by loadPhotos, the adapter and the edit actions; page 1
     * replaces its contents, later pages append.
     */
    val photos: MutableList<PhotosItem> = mutableListOf()
    val photosAdapter by lazy { LivePhotoAdapter() }

    /**
     * Assigning drives loading: 1 clears the list and loads page 1, 0 (the initial value) is
     * ignored, and any other value loads that page and appends it. The scroll listener increments
     * it; refresh and reload paths set it back to 1.
     */
    var currentPage: Int by Delegates.observable(0) { property: KProperty<*>, old: Int, new: Int ->
        if (new == 1) {
            photos.clear()
        } else if (new == 0) {
            return@observable
        }

        loadPhotos(new)
    }

    /**
     * Null until queryTaskDetail returns; checkTaskEditable treats null as not editable.
     */
    var task: DetailTask? = null
    /**
     * Keeps the scroll listener from requesting another page while one is in flight; loadPhotos
     * clears it when a page arrives.
     */
    var isLoading = false

    val CODE_CAMERA_REQUEST = 257
    val CODE_SELECT_IMAGE_REQUEST = 258

    /**
     * isNameEditable tracks the name field; the time and address flags must both become true
     * before either picker saves the task.
     */
    var isNameEditable = false
    var isTimeEdited = false
    var isAddressEdited = false

    /**
     * Ids of photos picked in multi-select mode; the adapter toggles entries and
     * changeEditState(false) clears them.
     */
    val choosenPhotoIds: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are only registered when the application is a PhotoApplication; key 513 pairs
        // with the phone listener and 514 with the camera listener, and onDestroy removes them
        // with the same pairing.
        if (application is PhotoApplication) {
            with((application as PhotoApplication)) {
                registerObserver(513, phoneObserver)
                registerObserver(514, cameraObserver)
            }
        }
        setContentView(R.layout.activity_taskdetail)

        // Runs after setContentView because the request callbacks look up views in this layout.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (application is PhotoApplication) {
            with((application as PhotoApplication)) {
                unRegisterObserver(513, phoneObserver)
                unRegisterObserver(514, cameraObserver)
            }
        }
    }

    /**
     * Picks the upload button label: only the camera flag set shows uploaded_by_camera, only the
     * phone flag set shows uploaded_by_phone, neither set shows upload_photo.
     */
    fun updateUploadStatus() {
        if (isUploadedByCamera && isUploadedByPhone) {
            findViewById<Button>(R.id.livedetail_btn).setText(R.string.upload_photo)
        } else if (isUploadedByCamera && !isUploadedByPhone) {
            findViewById<Button>(R.id.livedetail_btn).setText(R.string.uploaded_by_camera)
        } else if (!isUploadedByCamera && isUploadedByPhone) {
            findViewById<Button>(R.id.livedetail_btn).setText(R.string.uploaded_by_phone)
        } else if (!isUploadedByCamera && !isUploadedByPhone) {
            findViewById<Button>(R.id.livedetail_btn).setText(R.string.upload_photo)
        }
    }

    private fun initData() {
        // The last argument makes the progress dialog non-cancelable; it is dismissed in the
        // success callback, which then fills the share card and the main view, or on failure,
        // which says why and closes the page.
        val dialog = ProgressDialog.show(this, "", getString(R.string.loading_taskdetail), true, false)
        ApiManager.getInstance().queryTaskDetail(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Stored before initView runs because checkTaskEditable, called inside
                    // initView, reads this field rather than the parameter.
                    task = it
                    dialog.dismiss()
                    initShare(it)
                    initView(it)
                }, {
                    dialog.dismiss()
                    if (it is ApiException) showToast(it.displayMessage) else showToast(R.string.load_taskdetail_failure)
                    finish()
                }, {

                })

        // Load the area tree in the background so the address picker opens quickly
        Observable.fromCallable { distincts }.subscribeOn(Schedulers.io()).subscribe()
    }

    override fun onResume() {
        super.onResume()
        // Either branch reloads page 1: directly when already on page 1, otherwise through the
        // currentPage setter, which also clears the list. Clearing the flag afterwards stops later
        // resumes from reloading again.
        if (haveNewTaskPhotos) {
            if (currentPage == 1) {
                loadPhotos(1)
            } else {
                currentPage = 1
            }

            haveNewTaskPhotos = false
        }
    }

    /**
     * Called from initView only for editable tasks; every listener captures the task passed in,
     * which is the same object as the task field.
     */
    private fun initEditTask(task: DetailTask) {
        findViewById<ImageView>(R.id.livedetail_edit1).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.livedetail_edit1).setOnClickListener(NameEditClickListener(this, task))

        findViewById<ImageView>(R.id.livedetail_edit2).visibility = View.VISIBLE
        // One tap turns the address and time into picker fields; each picker saves its own field.
        findViewById<ImageView>(R.id.livedetail_edit2).setOnClickListener(EditModeClickListener(this, task))

        findViewById<Button>(R.id.livedetail_changecover).visibility = View.VISIBLE
        findViewById<Button>(R.id.livedetail_changecover).setOnClickListener(ChangeCoverClickListener(this))

        findViewById<Button>(R.id.livedetail_changewm).visibility = View.VISIBLE
        findViewById<Button>(R.id.livedetail_changewm).setOnClickListener {
            ChooseWatermarkActivity.launch(this, taskId)
        }

        findViewById<Button>(R.id.livedetail_btn).visibility = View.VISIBLE
        findViewById<Button>(R.id.livedetail_btn).setOnClickListener {
            val dialog = AlertDialog.Builder(this)
            dialog.setOnCancelListener {
                it.dismiss()
            }
            // API 21 and up loads upload_options_lv instead of upload_options. Index 0 starts the
            // USB upload flow, 1 asks for camera permission before opening CameraActivity, and 2
            // opens CameraActivity with intent_isCover set; 3 and 4 open the gallery and PC upload
            // screens.
            dialog.setItems(resources.getStringArray(if (Build.VERSION.SDK_INT >= 21) R.array.upload_options_lv else R.array.upload_options), { dialog, which ->
                if (which == 0) {
                    startOTGUpload()
                } else if (which == 1) {
                    RxPermissions(this).request(Manifest.permission.CAMERA)
                            .subscribe {
                                if (it) {
                                    // The camera screen receives the task's shootTaskId, not the
                                    // taskId this screen was launched with.
                                    startActivity(Intent(this, CameraActivity::class.java).putExtra("intent_taskId", task.shootTaskId))
                                } else {
                                    showToast(R.string.camera_permission_deny)
                                }
                            }
                } else if (which == 2) {
                    startActivity(Intent(this, CameraActivity::class.java).putExtra("intent_taskId", task.shootTaskId).putExtra("intent_isCover", true))
                } else if (which == 3) {
                    UploadByPhoneActivity.launch(this, task)
                } else if (which == 4) {
                    UploadByPCActivity.launch(this, taskId)
                }
                dialog.dismiss()
            })
            dialog.show()
        }

        findViewById<RelativeLayout>(R.id.livedetail_card).isClickable = true
        findViewById<RelativeLayout>(R.id.livedetail_card).setOnClickListener {
            launchCardSendActivity(this, task.shootTaskId)
        }

        findViewById<RelativeLayout>(R.id.livedetail_review).isClickable = true
        findViewById<RelativeLayout>(R.id.livedetail_review).setOnClickListener {
            TaskReviewActivity.launch(this, task)
        }

        findViewById<RelativeLayout>(R.id.livedetail_invite).isClickable = true
        findViewById<RelativeLayout>(R.id.livedetail_invite).setOnClickListener {
            // The invite screen opens only when the task has a non-empty invitation code;
            // otherwise the tap does nothing.
            if (!task.invitation_code.isNullOrEmpty()) TaskInviteCodeActivity.launchTaskInviteCodeActivity(this, task.invitation_code!!)
        }
    }

    /**
     * Called with no argument it flips the current state. Enabling focus in touch mode and
     * requesting focus lets the user type; clearing both returns the field to a read-only look.
     */
    private fun toggleEditName(editable: Boolean = !isNameEditable) {
        if (editable) {
            findViewById<EditText>(R.id.livedetail_name).apply {
                isFocusable = true
                isCursorVisible = true
                isFocusableInTouchMode = true
                requestFocus()
            }
        } else {
            findViewById<EditText>(R.id.livedetail_name).apply {
                isCursorVisible = false
                isFocusable = false
                isFocusableInTouchMode = false
            }
        }

        isNameEditable = editable
    }

    fun showDatePicker(task: DetailTask) {
        val selectDate = Calendar.getInstance()
        // Preselects the planned shoot time, falling back to the creation time when the plan is
        // null or empty.
        selectDate.time = sdfTz.parse(if (task.planShootTime.isNullOrEmpty()) task.createTime else task.planShootTime)

        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so for a selected year Y the range runs from 1 January
        // of Y-10 to 31 December of Y+50.
        startDate.set(selectDate.get(Calendar.YEAR) - 10, 0, 1)
        val endDate = Calendar.getInstance()
        endDate.set(selectDate.get(Calendar.YEAR) + 50, 11, 31)

        // The picked time is saved on its own by DatePickerListener.
        val pickerView = TimePickerView.Builder(this, DatePickerListener(this, task))
                .setDate(selectDate)
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setRangDate(startDate, endDate)
                .setSubmitText(getString(R.string.ok))
                .setCancelText(getString(R.string.cancel))
                .setCancelColor(resources.getColor(R.color.task_location))
                .setSubmitColor(resources.getColor(R.color.titlebar_right_text))
                .build()
        // Closing the picker restores the down arrow unless both fields have been edited, in which
        // case the up arrow stays.
        pickerView.setOnDismissListener {
            if (!isAddressEdited || !isTimeEdited) {
                findViewById<TextView>(R.id.livedetail_time).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down, 0)
            }
        }
        pickerView.show()
        findViewById<TextView>(R.id.livedetail_time).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_up, 0)
    }

    fun showAddressPicker(task: DetailTask) {
        // Each index falls back to 0 when the saved area id is not found, so an unknown address1
        // preselects the first province and then its first city and district, and the next lookup
        // never uses index -1.
        var provinceIndex = provinces.map { it.area_id }.indexOf(task.address1)
        provinceIndex = if (provinceIndex < 0) 0 else provinceIndex
        var cityIndex = citys[provinceIndex].map { it.area_id }.indexOf(task.address2)
        cityIndex = if (cityIndex < 0) 0 else cityIndex
        var districtIndex = distincts[provinceIndex][cityIndex].map { it.area_id }.indexOf(task.address3)
        districtIndex = if (districtIndex < 0) 0 else districtIndex

        // The picked area is saved on its own by AddressPickerListener.
        val pickerView = OptionsPickerView.Builder(this, AddressPickerListener(this, task))
                .setSelectOptions(provinceIndex, cityIndex, districtIndex)
                .setSubmitText(getString(R.string.ok))
                .setCancelText(getString(R.string.cancel))
                .setCancelColor(resources.getColor(R.color.task_location))
                .setSubmitColor(resources.getColor(R.color.titlebar_right_text))
                .build<Area>()
        // The picker receives the nested lists so its second and third columns follow the
        // selection in the column before.
        pickerView.setPicker(provinces, citys, distincts)
        pickerView.setOnDismissListener {
            if (!isTimeEdited || !isAddressEdited) {
                findViewById<TextView>(R.id.livedetail_address).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down, 0)
            }
        }
        pickerView.show()
        findViewById<TextView>(R.id.livedetail_address).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_up, 0)
    }

    private fun initView(task: DetailTask) {
        findViewById<ImageView>(R.id.livedetail_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.livedetail_more).setOnClickListener {

        }

        if (!task.coverPhotoKey.isNullOrEmpty()) {
            findViewById<SimpleDraweeView>(R.id.livedetail_cover).setImageURI(ApiManager.getInstance().generateLargeUrl(task.coverPhotoKey))
        }
        findViewById<EditText>(R.id.livedetail_name).setText(task.taskName)
        findViewById<TextView>(R.id.livedetail_toolbartitle).setText(task.taskName)

        // Must run before the parses below and before any picker opens, since the pattern treats Z
        // as text and would otherwise read server times in the device zone.
        sdfTz.timeZone = TimeZone.getTimeZone("UTC")

        findViewById<TextView>(R.id.livedetail_address).setText(task.address1Name + task.address2Name + task.address3Name)

        // Shows planShootTime when present, else createTime, else keeps the layout's own text.
        if (!task.planShootTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.livedetail_time).setText(sdf.format(sdfTz.parse(task.planShootTime)))
        } else if (!task.createTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.livedetail_time).setText(sdf.format(sdfTz.parse(task.createTime)))
        }

        // These counts are later replaced from the results of the hidden and trash screens.
        findViewById<TextView>(R.id.livedetail_hide_count).setText("" + task.hidePhotoCount)
        findViewById<TextView>(R.id.livedetail_trash_count).setText("" + task.deletedPhotoCount)

        if (!task.customerName.isNullOrEmpty()) findViewById<TextView>(R.id.livedetail_contact_tv).setText(task.customerName)

        val lm = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.livedetail_photos).layoutManager = lm
        findViewById<RecyclerView>(R.id.livedetail_photos).adapter = photosAdapter
        // Latest app bar offset, written by the offset listener below and read by the scroll
        // listener; 0 means fully expanded.
        var appbarOffset: Int = 0
        findViewById<RecyclerView>(R.id.livedetail_photos).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Pull-to-refresh is enabled only when the first item is fully visible and the app
                // bar is fully expanded, so a downward drag anywhere else scrolls instead.
                findViewById<SwipeRefreshLayout>(R.id.livedetail_refresh).isEnabled = lm.findFirstCompletelyVisibleItemPosition() == 0 && appbarOffset == 0
                // Load the next page when fewer than 20 items remain below the visible ones
                if (!isLoading && lm.itemCount - lm.findLastVisibleItemPosition() < 20) {
                    isLoading = true
                    // Incrementing currentPage triggers loadPhotos for the new page; with 40 items
                    // and item 25 last visible, 15 remain, so the next page is requested and
                    // isLoading blocks repeats until it arrives.
                    currentPage += 1
                }
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.livedetail_refresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Either branch ends in loadPhotos(1).
                if (currentPage != 1) {
                    currentPage = 1
                } else {
                    loadPhotos(1)
                }
            }
        })

        // Loads the first page only after the grid, adapter and listeners are in place.
        currentPage = 1

        findViewById<ImageView>(R.id.livedetail_more).setOnClickListener {
            // The menu appears only for editable tasks; items 0, 1 and 2 open the delete,
            // description and link type screens.
            if (checkTaskEditable()) {
                val dialog = AlertDialog.Builder(this@LiveDetailActivity)
                dialog.setItems(resources.getStringArray(R.array.task_menu_options), { dialogInterface: DialogInterface, i: Int ->
                    if (i == 0) {
                        DeleteTaskActivity.launch(this@LiveDetailActivity, task)
                    } else if (i == 1) {
                        launchTaskDescActivity(this@LiveDetailActivity, task.shootTaskId, task.taskDescription)
                    } else if (i == 2) {
                        launchLinkTypeActivity(this@LiveDetailActivity, task)
                    }
                    dialogInterface.dismiss()
                })
                dialog.show()
            }
        }

        // Tapping the share card opens the share menu (WeChat, copy link, finish shoot).
        findViewById<LinearLayout>(R.id.link_container).setOnClickListener(ShareMenuClickListener(this, task))

        findViewById<RelativeLayout>(R.id.livedetail_contact).setOnClickListener {
            if (!task.contactMobile.isNullOrEmpty()) {
                // ACTION_DIAL fills in the dialer without placing the call, so no call permission
                // is needed.
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.data = Uri.parse("tel:" + task.contactMobile)
                startActivity(callIntent)
            } else {
                showToast(getString(R.string.contact_mobile_empty))
            }
        }

        findViewById<RelativeLayout>(R.id.livedetail_hide_con).setOnClickListener {
            // The hidden and trash screens are told whether the task is editable, evaluated at tap
            // time.
            HidePhotosActivity.launch(this, taskId, checkTaskEditable())
        }

        findViewById<RelativeLayout>(R.id.livedetail_trash_con).setOnClickListener {
            TrashPhotosActivity.launch(this, taskId, checkTaskEditable())
        }

        if (checkTaskEditable()) {
            initEditTask(task)
            initEditBtns()
        }

        // Total collapse distance, read once on the first offset callback and reused afterwards.
        var scrollRange = -1
        findViewById<AppBarLayout>(R.id.livedetail_appbar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    // With a range of 300, an offset of -300 sums to 0 and counts as collapsed,
                    // while -299 does not.
                    scrollRange = appBarLayout.getTotalScrollRange()
                }
                appbarOffset = verticalOffset
                findViewById<SwipeRefreshLayout>(R.id.livedetail_refresh).isEnabled = verticalOffset == 0 && lm.findFirstCompletelyVisibleItemPosition() == 0
                // Fully collapsed: switch the toolbar to its dark icons and show the title
                if (scrollRange + verticalOffset == 0) {
                    findViewById<ImageView>(R.id.livedetail_back).setImageResource(R.drawable.back)
                    findViewById<ImageView>(R.id.livedetail_more).setImageResource(R.drawable.more_black)
                    findViewById<TextView>(R.id.livedetail_toolbartitle).visibility = View.VISIBLE
                    findViewById<View>(R.id.toolbartitle_divider).visibility = View.VISIBLE
                } else {
                    // Icons switch back to the light set only on leaving the collapsed state,
                    // detected by the title still being visible, so ordinary offset changes do not
                    // reset the images each time.
                    if (findViewById<TextView>(R.id.livedetail_toolbartitle).visibility == View.VISIBLE) {
                        findViewById<ImageView>(R.id.livedetail_back).setImageResource(R.drawable.back_white)
                        findViewById<ImageView>(R.id.livedetail_more).setImageResource(R.drawable.gengduo)
                        findViewById<TextView>(R.id.livedetail_toolbartitle).visibility = View.GONE
                        findViewById<View>(R.id.toolbartitle_divider).visibility = View.GONE
                    }
                }
            }
        })

        if (task.watermark != null) initWatermark(task.watermark)
    }

    /**
     * Overlays the watermark preview on the cover, sized and placed from the Watermark data.
     */
    fun initWatermark(wm: Watermark) {
        // Posting runs the block later on the main thread, after layout, so the cover size read
        // below reflects the laid-out view.
        findViewById<ImageView>(R.id.livedetail_wm).post {
            ld("watermark: " + wm)
            GlideApp.with(this)
                    .load(ApiManager.getInstance().generateLargeUrl(wm.key))
                    .into(findViewById<ImageView>(R.id.livedetail_wm))

            // Scale the watermark to the cover size in the same ratio it has to the photo
            ViewWrapper(findViewById<ImageView>(R.id.livedetail_wm)).apply {
                // Width is the watermark's share of the photo width applied to the cover width,
                // and height the same with heights; the x and y offsets below are applied
                // unscaled.
                setWidth(((wm.width / wm.photo_width) * findViewById<SimpleDraweeView>(R.id.livedetail_cover).width).toInt())
                setHeight(((wm.height / wm.photo_height) * findViewById<SimpleDraweeView>(R.id.livedetail_cover).height).toInt())
            }
            with(findViewById<ImageView>(R.id.livedetail_wm)) {
                translationX = wm.x.toFloat()
                translationY = wm.y.toFloat()
                visibility = View.VISIBLE
            }
        }
    }

    fun checkTaskEditable(): Boolean {
        // Only the WAIT_SHOOT and SHOOTING statuses allow editing; a null task or any other status
        // returns false.
        return listOf("WAIT_SHOOT", "SHOOTING").contains(task?.status)
    }

    private fun initShare(task: DetailTask) {
        // initShare runs before initView sets sdfTz to UTC, so it builds its own UTC parser for
        // the server times.
        val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        serverFormat.timeZone = TimeZone.getTimeZone("UTC")

        val shareFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm")

        if (!task.coverPhotoKey.isNullOrEmpty()) {
            findViewById<SimpleDraweeView>(R.id.link_cover).setImageURI(ApiManager.getInstance().generateLargeUrl(task.coverPhotoKey))
        }
        findViewById<TextView>(R.id.link_taskname).setText(task.taskName)
        // The planned time gets the time label as a prefix; the creation time fallback is shown
        // without it, and with neither the line is hidden.
        if (!task.planShootTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.link_tasktime).setText(getString(R.string.time) + shareFormat.format(serverFormat.parse(task.planShootTime)))
        } else if (!task.createTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.link_tasktime).setText(shareFormat.format(serverFormat.parse(task.createTime)))
        } else {
            findViewById<TextView>(R.id.link_tasktime).visibility = View.GONE
        }
        findViewById<TextView>(R.id.link_taskaddress).setText(getString(R.string.address) + task.address1Name + task.address2Name + task.address3Name)

        // The image is built from the live link at 512 by 512 on an io thread and set on the main
        // thread; the link uses the activity form when shoot_activity_id is set.
        Observable.fromCallable {
            ImageUtil.createImage(generLiveUrl(task.shootTaskId, !task.shoot_activity_id.isNullOrEmpty()), 512, 512)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    findViewById<ImageView>(R.id.livelink_img).setImageBitmap(it)
                }, LogErrorConsumer)
    }

    /**
     * Builds the live page link for a task id; the from parameter is activity when isActivity is
     * true and 2 otherwise.
     */
    fun generLiveUrl(id: String, isActivity: Boolean = false): String {
        return "http://live.example/liveShow/?shoot_task_id=" + id + "&from=" + if (isActivity) "activity" else "2"
    }

    /**
     * Fetches one page of photos. Page 1 clears the list again at delivery, so a direct call
     * without the currentPage setter still replaces rather than appends. Each delivery stops the
     * refresh spinner and clears isLoading so the scroll listener may request again.
     */
    fun loadPhotos(page: Int) {
        ApiManager.getInstance().queryTaskPhotos(taskId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PhotosLoadConsumer(this, page), Consumer<Throwable> {
                    findViewById<SwipeRefreshLayout>(R.id.livedetail_refresh).isRefreshing = false
                    isLoading = false
                })
    }

    /**
     * Picks an image from the shared media store; the result returns under
     * CODE_SELECT_IMAGE_REQUEST.
     */
    fun openGallery() {
        //Create intent
        val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        //Start intent
        startActivityForResult(i, CODE_SELECT_IMAGE_REQUEST)
    }

    /**
     * Needs both camera and storage permissions; the photo goes to a fixed file in the public
     * Pictures directory, which onActivityResult reads back under CODE_CAMERA_REQUEST.
     */
    fun startCamera() {
        RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
            if (it) {
                val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                var outFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "xxp_task_cover.jpg")
                // From API 24 a file URI cannot be handed to another app, so a FileProvider
                // content URI with the package name plus .provider as authority is used; older
                // versions pass the file URI.
                i.putExtra(MediaStore.EXTRA_OUTPUT, if (Build.VERSION.SDK_INT >= 24) FileProvider.getUriForFile(this, applicationInfo.packageName + ".provider", outFile) else Uri.fromFile(outFile))
                startActivityForResult(i, CODE_CAMERA_REQUEST)
            } else {
                showToast(R.string.camera_permission_deny)
            }
        }
    }

    fun startOTGUpload() {
        // Until the sp_otgtip preference is set, the tip screen opens instead; once it is set, a
        // USB device must be attached before the upload screen opens, otherwise a no_camera toast
        // is shown.
        if (getSharedPreferences("default", MODE_PRIVATE).getBoolean("sp_otgtip", false)) {
            val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
            if (usbManager.deviceList.isEmpty()) {
                showToast(R.string.no_camera)
            } else {
                TaskExecActivity.launchTaskExecActivity(this, task!!)
            }
        } else {
            UploadTipActivity.launchUploadTipActivity(this, task!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; cancelled results leave the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_SELECT_IMAGE_REQUEST) {
                // The gallery result is resolved to a file path through the media store DATA
                // column once write storage permission is granted, then uploaded as the new cover.
                RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                    if (it) {
                        val uri = data?.data
                        val filePathColumn = arrayOf<String>(MediaStore.Images.Media.DATA)
                        val cursor = contentResolver.query(uri, filePathColumn, null, null, null)!!
                        cursor.moveToFirst()
                        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                        val picturePath = cursor.getString(columnIndex)
                        cursor.close()
                        changeCover(picturePath)
                    }
                }
            } else if (requestCode == CODE_CAMERA_REQUEST) {
                val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "xxp_task_cover.jpg")
                val photoPath = file.getAbsolutePath()
                changeCover(photoPath)
            } else if (requestCode == HidePhotosActivity.REQUEST_HIDEPHOTO) {
                // Counts from the hidden and trash screens fall back to the current value when the
                // intent_count extra is missing.
                task?.hidePhotoCount = data?.getIntExtra("intent_count", task?.hidePhotoCount ?: 0) ?: task?.hidePhotoCount ?: 0
                findViewById<TextView>(R.id.livedetail_hide_count).text = "${task?.hidePhotoCount}"
            } else if (requestCode == 260) {
                task?.deletedPhotoCount = data?.getIntExtra("intent_count", task?.deletedPhotoCount ?: 0) ?: task?.deletedPhotoCount ?: 0
                findViewById<TextView>(R.id.livedetail_trash_count).text = "${task?.deletedPhotoCount}"
            } else if (requestCode == 261) {
                // An empty or missing photo key leaves the cover unchanged.
                val photokey = data?.getStringExtra("intent_photokey") ?: ""
                if (photokey.length > 0) {
                    changeCoverByKey(photokey)
                }
            } else if (requestCode == 264) {
                // A missing intent_review extra keeps the current review password.
                task?.review_password = data?.getStringExtra("intent_review") ?: task?.review_password
            } else if (requestCode == 265) {
                // A chosen watermark redraws the preview through initWatermark.
                initWatermark(data?.extras?.getParcelable<Watermark>("watermark") as Watermark)
            } else if (requestCode == 266) {
                // The task was deleted: the list is told to reload and this page closes without
                // returning the task, as finish would.
                setResult(Activity.RESULT_OK, Intent().putExtra("intent_deleted", true))
                super.finish()
            } else if (requestCode == 267) {
                // The saved link type is kept, so later edits of this page resend it.
                task?.saleModel = data?.getStringExtra("intent_sale_model")
                task?.salePrice = data?.getFloatExtra("intent_sale_price", 0f) ?: 0f
            }
        }
    }

    /**
     * Compresses the image with Luban on an io thread, uploads the first compressed file with the
     * Qiniu upload manager and token, takes the stored key from the upload response, then sets
     * that key as the task cover. On success both the header and share card covers show the new
     * key; any failure along the chain dismisses the dialog and shows the failure toast.
     */
    fun changeCover(filePath: String) {
        val dialog = ProgressDialog.show(this, "", getString(R.string.updating_cover))
        val token = ApiManager.getInstance().qiniuUploadToken()
        // Shared across steps because setTaskCover runs in a later flatMap than the upload that
        // produces the key.
        var key: String? = ""
        Observable.just(filePath)
                .observeOn(Schedulers.io())
                .map {
                    Luban
                            .with(this)
                            .load(filePath)
                            .get()
                }
                .map { files ->
                    val info = UploadManager(ApiManager.qiniuConfig()).syncPut(files[0], null, token, null)
                    key = info.response?.optString("key")
                    info
                }
                .flatMap {
                    ApiManager.getInstance()
                            .setTaskCover(taskId, key)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dialog.dismiss()
                    task?.coverPhotoKey = key
                    findViewById<SimpleDraweeView>(R.id.livedetail_cover).setImageURI(ApiManager.getInstance().generateLargeUrl(key))
                    findViewById<SimpleDraweeView>(R.id.link_cover).setImageURI(ApiManager.getInstance().generateLargeUrl(key))
                }, {
                    dialog.dismiss()
                    showToast(R.string.update_info_failure)
                })
    }

    /**
     * Sets an already uploaded photo as the cover by its key, skipping compression and upload.
     */
    fun changeCoverByKey(key: String) {
        val dialog = ProgressDialog.show(this, "", getString(R.string.updating_cover))

        ApiManager.getInstance()
                .setTaskCover(taskId, key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dialog.dismiss()
                    task?.coverPhotoKey = key
                    findViewById<SimpleDraweeView>(R.id.livedetail_cover).setImageURI(ApiManager.getInstance().generateLargeUrl(key))
                }, {
                    dialog.dismiss()
                    showToast(R.string.update_info_failure)
                })
    }

    fun initEditBtns() {
        // Download, hide and delete act on the photos chosen in multi-select; hide and delete ask
        // for confirmation and update the counts.
        findViewById<TextView>(R.id.lived_e_download).setOnClickListener(DownloadSelectedClickListener(this))
        findViewById<TextView>(R.id.lived_e_hide).setOnClickListener(HideSelectedClickListener(this))
        findViewById<TextView>(R.id.lived_e_delete).setOnClickListener(DeleteSelectedClickListener(this))
        findViewById<TextView>(R.id.lived_e_cancel).setOnClickListener {
            changeEditState(false)
        }
    }

    /**
     * Turning edit mode on only shows the action bar, the caller setting the adapter flag; turning
     * it off clears the selection, hides the bar and redraws the grid without checkmarks.
     */
    fun changeEditState(isEditable: Boolean) {
        if (isEditable) {
            findViewById<LinearLayout>(R.id.lived_e_con).visibility = View.VISIBLE
        } else {
            choosenPhotoIds.clear()
            findViewById<LinearLayout>(R.id.lived_e_con).visibility = View.GONE
            photosAdapter.isEditable = false
            photosAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Goes through finish so the task is returned just as on any other exit.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun finish() {
        // Returns the task under intent_task as the result of the request started by launch, even
        // if it is still null.
        if (task != null) setResult(Activity.RESULT_OK, Intent().putExtra("intent_task", task))
        super.finish()
    }

    /**
     * Holds one grid cell and follows download progress for its photo while the cell is on screen.
     */
    inner class LivePhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img = itemView.findViewById<SimpleDraweeView>(R.id.livephoto_img)
        val choosen = itemView.findViewById<ImageView>(R.id.livephoto_choose)
        val progress = itemView.findViewById<ProgressBar>(R.id.livephoto_process)

        /**
         * Set in onBindViewHolder, which runs before the holder is attached, so onAttach listens
         * for the current photo's download.
         */
        var url: String = ""
        var disposable: Disposable? = null

        /**
         * Progress shows only while the status flag is STARTED, with percentNumber truncated to a
         * whole percent; any other flag hides the bar.
         */
        fun onAttach() {
            disposable = RxDownload
                    .getInstance(img.context)
                    .receiveDownloadStatus(url)
                    .subscribe {
                        if (it.flag == DownloadFlag.STARTED) {
                            progress.visibility = View.VISIBLE
                            progress.progress = it.downloadStatus.percentNumber.toInt()
                        } else {
                            progress.visibility = View.GONE
                        }
                    }
        }

        /**
         * Disposing on detach stops updates reaching a holder that may later be rebound to another
         * photo.
         */
        fun onDetach() {
            if (disposable != null) disposable?.dispose()
        }
    }

    /**
     * Reads photos and choosenPhotoIds straight from the activity, so it must be notified after
     * those lists change.
     */
    inner class LivePhotoAdapter : RecyclerView.Adapter<LivePhotoViewHolder>() {
        /**
         * True during multi-select; a long press sets it and changeEditState(false) clears it.
         */
        var isEditable = false
        val activity: LiveDetailActivity get() = this@LiveDetailActivity

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): LivePhotoViewHolder {
            val view = LayoutInflater.from(this@LiveDetailActivity).inflate(R.layout.adapter_livephoto, parent, false)
            return LivePhotoViewHolder(view)
        }

        override fun getItemCount(): Int = photos.size

        /**
         * Pairs with onViewAttachedToWindow so each holder listens for downloads only while
         * visible.
         */
        override fun onViewDetachedFromWindow(holder: LivePhotoViewHolder?) {
            super.onViewDetachedFromWindow(holder)
            holder?.onDetach()
        }

        override fun onViewAttachedToWindow(holder: LivePhotoViewHolder?) {
            super.onViewAttachedToWindow(holder)
            holder?.onAttach()
        }

        override fun onBindViewHolder(holder: LivePhotoViewHolder, position: Int) {
            val item = photos.get(position)

            // The download URL is derived from photo_key, while the cell shows the thumbnail.
            holder.url = ApiManager.getInstance().generateDownloadUrl(item.photo_key)

            holder.img.setImageURI(item.thumbnail)

            // In edit mode a tap toggles the photo's id in the selection and its checkmark,
            // without rebinding the cell.
            if (isEditable) {
                if (choosenPhotoIds.contains(item.photo_id)) {
                    holder.choosen.visibility = View.VISIBLE
                } else {
                    holder.choosen.visibility = View.GONE
                }
                holder.img.setOnClickListener {
                    if (!choosenPhotoIds.contains(item.photo_id)) {
                        choosenPhotoIds.add(item.photo_id)
                        holder.choosen.visibility = View.VISIBLE
                    } else {
                        choosenPhotoIds.remove(item.photo_id)
                        holder.choosen.visibility = View.GONE
                    }
                }
            } else {
                holder.choosen.visibility = View.GONE
                // Outside edit mode a tap opens the full-screen pager with download, hide and delete.
                holder.img.setOnClickListener(BigImageClickListener(this, holder, position))
                // Only editable tasks can enter multi-select.
                if(checkTaskEditable()) {
                    // Long press starts multi-selection with this photo chosen
                    holder.img.setOnLongClickListener {
                        choosenPhotoIds.clear()
                        choosenPhotoIds.add(item.photo_id)
                        changeEditState(true)
                        isEditable = true
                        holder.choosen.visibility = View.VISIBLE
                        // Rebinding every cell makes all holders pick up isEditable and the toggle
                        // behaviour, not just the pressed one; returning true consumes the long
                        // press.
                        notifyDataSetChanged()
                        true
                    }
                }
            }
        }
    }
}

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
        return UploadManager(ApiManager.qiniuConfig()).syncPut(it[0], key.element, token, null)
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
                        // is subscribed on its own, and its result is not observed here (a failure to
                        // start it is swallowed).
                        val selected = activity.photos.filter { activity.choosenPhotoIds.contains(it.photo_id) }
                        selected.forEach {
                            RxDownload.getInstance(activity)
                                    .serviceDownload(ApiManager.getInstance().generateDownloadUrl(it.photo_key))
                                    .subscribe({}, IgnoreErrorConsumer)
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
            showConfirmDialog(activity, content = "确定要隐藏" + activity.choosenPhotoIds.size + "张照片吗?") {
                val dialog = ProgressDialog.show(activity, "", activity.getString(R.string.hiding_photos))
                ApiManager.getInstance().hidePhotos(activity.taskId, activity.choosenPhotoIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            dialog.dismiss()
                            // The kept photos are computed first, while choosenPhotoIds still
                            // holds the selection; every step that reads it comes before edit mode
                            // is left.
                            val remaining = activity.photos.filter { !activity.choosenPhotoIds.contains(it.photo_id) }
                            // Reads the selection size before changeEditState(false) runs, so the
                            // counter grows by exactly the number of photos the server was asked
                            // to hide.
                            activity.task!!.hidePhotoCount += activity.choosenPhotoIds.size
                            activity.findViewById<TextView>(R.id.livedetail_hide_count).text = "${activity.task!!.hidePhotoCount}"
                            // Refills the existing photos list in place instead of assigning a new
                            // one, so anything holding this list sees the change.
                            activity.photos.clear()
                            activity.photos.addAll(remaining)
                            activity.changeEditState(false)
                        }, {
                            dialog.dismiss()
                            if (it is ApiException) activity.showToast(it.displayMessage) else activity.showToast(R.string.hide_photos_failure)
                        })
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
            showConfirmDialog(activity, content = "确定要删除" + activity.choosenPhotoIds.size + "张照片吗?") {
                val dialog = ProgressDialog.show(activity, "", activity.getString(R.string.deleting_photos))
                ApiManager.getInstance().deleteTaskPhotos(activity.taskId, activity.choosenPhotoIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            dialog.dismiss()
                            val remaining = activity.photos.filter { !activity.choosenPhotoIds.contains(it.photo_id) }
                            // Same order as the hide path: the count and the kept list are taken
                            // from the selection before changeEditState(false) is called last.
                            activity.task!!.deletedPhotoCount += activity.choosenPhotoIds.size
                            activity.findViewById<TextView>(R.id.livedetail_trash_count).text = "${activity.task!!.deletedPhotoCount}"
                            // The list is refilled in place so the same instance stays in use.
                            activity.photos.clear()
                            activity.photos.addAll(remaining)
                            activity.changeEditState(false)
                        }, {
                            dialog.dismiss()
                            if (it is ApiException) activity.showToast(it.displayMessage) else activity.showToast(R.string.delete_photos_failure)
                        })
            }
        } else {
            activity.changeEditState(false)
        }
    }
}
