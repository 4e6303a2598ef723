/*
 * Shows one shooting task's photos on three pages: waiting to upload, camera history and uploaded.
 * A ViewPager is kept in sync with a row of tab buttons and a sliding indicator under them.
 * onCreate first builds the views and lists, then starts and binds DataService. Once bound, the
 * service supplies paging through loadImage, a bitmap cache and the camera used for thumbnails.
 * The three SparseArrays are handed by reference to the adapters, and two observable counters keep
 * the tab titles current. The hidden and trashed photo keys are fetched once from the server, and
 * onDestroy unbinds the service and clears every list.
 */
package com.calvonex.photo.activity.Live

import android.animation.ObjectAnimator
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.preference.PreferenceManager
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.kyleduo.switchbutton.SwitchButton
import com.lhh.ptrrv.library.PullToRefreshRecyclerView
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.adapter.ImageListAdapter
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.model.GetTaskPhotosBean
import com.calvonex.photo.model.Image
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.GlideApp
import com.calvonex.photo.utils.ld
import com.calvonex.photo.utils.le
import com.calvonex.photo.utils.showConfirmDialog
import com.calvonex.photo.widget.SquareImageView
import com.calvonex.photographer.ptp.Camera
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import jp.wasabeef.glide.transformations.CropSquareTransformation
import kotlinx.android.synthetic.main.activity_taskexec.*
import kotlin.properties.Delegates

class TaskExecActivity : BaseActivity() {
    /**
     * Null until onServiceConnected runs after the bindService call in initData, and set back to
     * null on disconnect, so every reader has to cope with null.
     */
    var dataService: DataService? = null

    /**
     * Read on first access from the "intent_task" extra that launchTaskExecActivity puts in. The
     * cast throws if the activity was started without that extra.
     */
    val task: DetailTask by lazy {
        intent.extras!!.get("intent_task") as DetailTask
    }

    /**
     * Every assignment rewrites the tab title; assigning 3 shows the uploaded label followed by
     * "(3)". The observer touches a view, so assignments must run on the UI thread, as recycleRes
     * does.
     */
    var uploadedCount: Int by Delegates.observable(0) { _, _, new ->
        title_uploaded.text = "${getString(R.string.uploaded)}($new)"
    }
    var uploadingCount: Int by Delegates.observable(0) { _, _, new ->
        title_upload_waiting.text = "${getString(R.string.new_image)}($new)"
    }

    /**
     * The adapters look up rows through keyAt(position), so rows appear in ascending key order,
     * not in insertion order.
     */
    val uploadedList: SparseArray<Image> = SparseArray()
    val uploadingList: SparseArray<Image> = SparseArray()
    val historyList: SparseArray<Image> = SparseArray()

    /**
     * Created lazily, on first use in initLists.
     */
    val uploadingAdapter: ImageListAdapter by lazy {
        ImageListAdapter(this, uploadingList)
    }

    internal val uploadedAdapter: LivePhotoAdapter by lazy {
        LivePhotoAdapter(this, uploadedList)
    }

    val historyAdapter: ImageListAdapter by lazy {
        ImageListAdapter(this, historyList)
    }

    /**
     * Filled once by the server query in initData. A null photo_key is added as an empty string,
     * so each list holds one entry per returned photo.
     */
    val hidedKeys: MutableList<String> = mutableListOf()
    val deletedKeys: MutableList<String> = mutableListOf()

    // Lazily builds the service connection that ties this screen's upload lists to DataService once
    // the service is bound. On connect, the binder hands over the service. The service is given the
    // current task, and then listeners for resource recycling, camera start and error, incoming
    // image-info batches and finished uploads. Incoming batches are sorted by status into uploading,
    // uploaded and history maps keyed by handle, and the service's handle sets make sure only unseen
    // handles raise the counters. A finished upload moves its entry from uploading to uploaded and
    // asks for the next page when fewer than 20 remain.
    /**
     * Because the delegate is lazy, the dialog is created once, on first access. Both camera
     * listeners share that one instance, so a later camera start can dismiss the error dialog that
     * an earlier error showed.
     */
    private val serviceConnection: ServiceConnection by lazy {
        val cameraNotFoundDialog: Dialog = showConfirmDialog(this@TaskExecActivity, content = getString(R.string.camera_error), showCancel = false, needShow = false) {
        }
        object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                // Once this is null, every later dataService?. call in the listeners does nothing.
                dataService = null
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // Any other binder type is ignored and leaves dataService unchanged.
                if (service is DataService.DataBinder) {
                    dataService = service.getService()

                    dataService?.currentTask = this@TaskExecActivity.task
                    // The adapters are notified on the UI thread, because Android only allows view
                    // changes from the main thread.
                    dataService?.recycleResListener = {
                        runOnUiThread {
                            uploadingAdapter.notifyDataSetChanged()
                            uploadedAdapter.notifyDataSetChanged()
                            historyAdapter.notifyDataSetChanged()
                        }
                    }

                    // On start the lists are rebuilt from the camera and the database (first page of
                    // each) and the dialog is dismissed; on error the not-connected notice shows.
                    dataService?.cameraStartListener = ConnectedDataLoader(this@TaskExecActivity, cameraNotFoundDialog)
                    dataService?.cameraErrorListener = NotConnectedHandler(this@TaskExecActivity, cameraNotFoundDialog)
                    // newUploadingCount and newUploadedCount count only handles not already in the
                    // service's sets, so the totals grow only by new images. uploadingInBatch and
                    // uploadedInBatch count every item of that status. Example: three status-1
                    // items, one already known, give newUploadingCount 2 and uploadingInBatch 3.
                    dataService?.receivedImageInfoListener = { it ->
                        var newUploadingCount = 0
                        var newUploadedCount = 0
                        var historyCount = 0
                        var uploadingInBatch = 0
                        var uploadedInBatch = 0

                        it.forEach {
                            when (it.status) {
                                0 -> {
                                    // The !! throws if the service or its uploadingHandles set is
                                    // null.
                                    if (!dataService?.uploadingHandles!!.contains(it.handle)) {
                                        newUploadingCount++
                                    }
                                    uploadingInBatch++
                                    uploadingList.put(it.handle, it)
                                    if (it.status == 1) {
                                        dataService?.upload(it.handle)
                                    }

                                }
                                // A status-1 handle is added to uploadingHandles the first time it
                                // is seen, and an upload is requested for every status-1 item.
                                1 -> {
                                    if (!dataService?.uploadingHandles!!.contains(it.handle)) {
                                        newUploadingCount++
                                        dataService?.uploadingHandles?.add(it.handle)
                                    }
                                    uploadingInBatch++

                                    uploadingList.put(it.handle, it)
                                    if (it.status == 1) {
                                        dataService?.upload(it.handle)
                                    }

                                }
                                2 -> {
                                    // The uploadedHandles set keeps newUploadedCount from counting a
                                    // handle twice across batches.
                                    if (!dataService?.uploadedHandles!!.contains(it.handle)) {
                                        newUploadedCount++
                                        dataService?.uploadedHandles?.add(it.handle)
                                    }
                                    uploadedInBatch++

                                    uploadedList.put(it.handle, it)
                                }
                                else -> {
                                    // Every other status goes to the history map, with no check
                                    // for duplicates.
                                    historyCount++
                                    historyList.put(it.handle, it)
                                }
                            }
                        }


                        // 回到主线程刷新列表
                        findViewById<PullToRefreshRecyclerView>(R.id.list_waitupload).post {
                            uploadingAdapter.notifyDataSetChanged()
                            uploadedAdapter.notifyDataSetChanged()
                            historyAdapter.notifyDataSetChanged()

                            // The counters change inside the posted block, so they are only
                            // touched on the main thread.
                            uploadingCount += newUploadingCount
                            uploadedCount += newUploadedCount

                            // Load-more is ended only for lists that received items in this batch,
                            // even if all of those items were duplicates.
                            if (uploadingInBatch > 0) {
                                findViewById<PullToRefreshRecyclerView>(R.id.list_waitupload).setOnLoadMoreComplete()
                                findViewById<PullToRefreshRecyclerView>(R.id.list_waitupload).onFinishLoading(true, false)
                            }
                            if (uploadedInBatch > 0) {
                                findViewById<PullToRefreshRecyclerView>(R.id.list_uploaded).setOnLoadMoreComplete()

                                findViewById<PullToRefreshRecyclerView>(R.id.list_uploaded).onFinishLoading(true, false)
                            }
                            if (historyCount > 0) {
                                findViewById<PullToRefreshRecyclerView>(R.id.list_camerahistory).setOnLoadMoreComplete()
                                findViewById<PullToRefreshRecyclerView>(R.id.list_camerahistory).onFinishLoading(true, false)
                            }

                        }


                    }

                    // The callback receives a handle and acts only if that handle is still in
                    // uploadingList.
                    dataService?.uploadImgCompleteListener = {
                        ld("上传完毕回调。。。")
                        if (uploadingList.indexOfKey(it) >= 0) {
                            ld("正在更新列表")
                            val data = uploadingList.get(it)
                            // The status is set to 2 so the moved entry matches what the uploaded
                            // list holds.
                            data.status = 2
                            uploadedList.put(it, data)
                            if (dataService?.uploadedHandles?.contains(it) == false) {
                                dataService?.uploadedHandles?.add(it)
                            }
                            uploadingList.remove(it)
                            // The handle leaves uploadingHandles only after uploadedHandles is
                            // confirmed to contain it.
                            if (dataService?.uploadedHandles?.contains(it) == true) {
                                dataService?.uploadingHandles?.remove(it)
                            }

                            // Example: 20 entries drop to 19 after the removal, so the next page
                            // is requested as currentPage_ing + 1 with a second argument of 1. If
                            // currentPage_ing is null, page 1 is requested.
                            if (uploadingList.size() < 20) {
                                dataService?.loadImage((dataService?.currentPage_ing ?: 0) + 1, 1)
                            }
                            uploadedAdapter.notifyDataSetChanged()
                            uploadingAdapter.notifyDataSetChanged()

                            ld("---  --")
                            uploadingCount--
                            uploadedCount++

                        } else {
                            // indexOfKey returns a negative value here, and it is logged together
                            // with the handle.
                            ld("上传中列表里没有这一项了？？！！。。。" + uploadingList.indexOfKey(it) + " + " + it)
                        }


                    }


                    if (dataService != null) {
                        // The auto-upload flag is copied from the switch only once, at connect
                        // time.
                        dataService?.auto_uploading = findViewById<SwitchButton>(R.id.task_exec_autoupload).isChecked


                    }
                }
            }
        }
    }


    /**
     * Key for the saved auto-upload switch; reading it gives true when nothing has been stored
     * yet.
     */
    val SP_AUTOUPLOAD = "shooting_autoupload"


    companion object {
        /**
         * Puts the task under the same key that `task` reads back.
         */
        fun launchTaskExecActivity(ctx: Context, task: DetailTask) {
            ctx.startActivity(Intent(ctx, TaskExecActivity::class.java).apply {
                putExtra("intent_task", task)
            })
        }
    }


    /**
     * initView runs before initData, so the lists and the switch exist before the service is
     * bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taskexec)
        initView()
        initData()
    }

    /**
     * The arrays are cleared on the calling thread. The counter resets and adapter refreshes are
     * posted to the UI thread, because the counter observers write to views.
     */
    fun recycleRes() {
        uploadingList.clear()
        uploadedList.clear()
        historyList.clear()
        runOnUiThread {
            uploadingCount = 0
            uploadedCount = 0
            uploadingAdapter.notifyDataSetChanged()
            uploadedAdapter.notifyDataSetChanged()
            historyAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The service is both started and bound, so it keeps running after this activity unbinds in
     * onDestroy.
     */
    internal fun initData() {
        ld("start service")
        val i = Intent(this, DataService::class.java)
        startService(i)
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE)
        // The dialog is dismissed inside the success callback below, once both queries have
        // emitted.
        val pd = ProgressDialog.show(this, "", getString(R.string.querying_photos_status))
        // zip waits for one result from each query and pairs them, hidden first and trashed
        // second. Page 1 with a size of Integer.MAX_VALUE asks for every key in a single page.
        Observable.zip(ApiManager.getInstance().queryHidePhotos(task.shootTaskId, 1, Integer.MAX_VALUE),
                ApiManager.getInstance().queryTrashPhotos(task.shootTaskId, 1, Integer.MAX_VALUE),
                BiFunction<GetTaskPhotosBean, GetTaskPhotosBean, Pair<GetTaskPhotosBean, GetTaskPhotosBean>> { hidden, trashed ->
                    Pair(hidden, trashed)
                })
                .subscribeOn(Schedulers.io())
                .subscribe {
                    hidedKeys += it.first.photos.map { it.photo_key ?: "" }
                    deletedKeys += it.second.photos.map { it.photo_key ?: "" }
                    pd.dismiss()
                }

    }

    /**
     * Only logs. `task` keeps reading the intent the activity was created with.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        ld("newIntent")
    }


    /**
     * The service is unbound before the lists are cleared and the views refreshed.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbindService(serviceConnection)
        recycleRes()
    }

    private fun initView() {
        titlebar_title.text = task.taskName
        titlebar_back.setOnClickListener { finish() }
        right_tv.visibility = View.VISIBLE
        right_tv.setText(R.string.help)
        right_tv.setOnClickListener {
            ConnectHelpActivity.launch(this)
        }

        // No views are inflated here. Each position returns one of the three lists already in the
        // layout, and the same view is the page object, as isViewFromObject checks.
        task_exec_pager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any) = (view == `object`)
            override fun instantiateItem(container: ViewGroup, position: Int): Any = when (position) {
                0 -> list_waitupload
                1 -> list_camerahistory
                else -> list_uploaded
            }

            // Three pages fixed: 0 waiting, 1 camera history, 2 uploaded, matching the tab ids
            // handled below.
            override fun getCount() = 3
        }
        task_exec_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // keep the tab row in sync with the page shown
                val button = when (position) {
                    0 -> title_upload_waiting
                    1 -> title_camera_history
                    else -> title_uploaded
                }
                button.isChecked = true
                // The indicator slides to the checked tab's x position.
                animateIndicator(button.x)
            }
        })
        // A tap on a tab moves the pager. That in turn fires onPageSelected, which checks the same
        // tab and animates the indicator.
        task_exec_indicator.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                title_upload_waiting.id -> task_exec_pager.currentItem = 0
                title_camera_history.id -> task_exec_pager.currentItem = 1
                title_uploaded.id -> task_exec_pager.currentItem = 2
            }

        }


        // The listener is attached before the saved value is applied. Restoring the value
        // therefore also writes it back and pushes it to the service if the service is bound.
        task_exec_autoupload.setOnCheckedChangeListener { _, isChecked ->
            dataService?.auto_uploading = isChecked
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SP_AUTOUPLOAD, isChecked).commit()
        }
        task_exec_autoupload.isChecked = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SP_AUTOUPLOAD, true)
        if (dataService != null) {
            dataService?.auto_uploading = task_exec_autoupload.isChecked
        }

        // Page 0 is set before the listener has reason to fire, so the waiting list is shown
        // first.
        task_exec_pager.currentItem = 0
        // A limit of 2 with three pages keeps all pages attached, so the pager never asks the
        // adapter to destroy one.
        task_exec_pager.offscreenPageLimit = 2
        // Set by hand because the observable delegates only fire on assignment; without this the
        // initial count of 0 would not appear in the titles.
        title_uploaded.text = "${getString(R.string.uploaded)}(${uploadedCount})"
        title_upload_waiting.text = "${getString(R.string.new_image)}(${uploadingCount})"
        initLists()
        title_upload_waiting.post {
            // size the indicator to a tab once the tabs are laid out
            listtitle_indicator.layoutParams = listtitle_indicator.layoutParams.apply {
                width = title_upload_waiting.width
            }
        }
    }

    /**
     * Starts from the current translationX, so a new tap continues from wherever an earlier
     * animation stopped, over 300 ms.
     */
    fun animateIndicator(toX: Float) {
        ObjectAnimator.ofFloat(listtitle_indicator,
                "translationX", listtitle_indicator.translationX, toX)
                .apply {
                    duration = 300
                }
                .start()
    }

    /**
     * The two linear lists use the crash-tolerant layout manager, and the uploaded list is a
     * 4-column grid. Swiping is disabled on all three.
     */
    private fun initLists() {
        listOf(list_waitupload, list_camerahistory).forEach {
            it.layoutManager = WrapLinearLayoutManager(this)
            it.swipeEnable = false
        }
        list_uploaded.layoutManager = GridLayoutManager(this, 4)
        list_uploaded.swipeEnable = false


        // Asks the service for the next page of list type 1. A false result means no more data, so
        // the user is told and load-more on this list is switched off.
        list_waitupload.setPagingableListener {
            ld(dataService?.currentPage_ing ?: -1)
            if (!dataService!!.loadImage(dataService!!.currentPage_ing + 1, 1)) {
                showToast(R.string.no_more_data)
                list_waitupload.setOnLoadMoreComplete()
                list_waitupload.onFinishLoading(false, false)
            }
            ld(dataService?.currentPage_ing ?: "")

        }
        // Same paging pattern for list type 2, driven by the service's currentPage_ed counter.
        list_uploaded.setPagingableListener {
            ld("currentPage_shooting: ${dataService?.currentPage_ed ?: -1}")
            if (!dataService!!.loadImage(dataService!!.currentPage_ed + 1, 2)) {
                showToast(R.string.no_more_data)
                list_uploaded.setOnLoadMoreComplete()
                list_uploaded.onFinishLoading(false, false)
            }
            ld("currentPage_shooting: ${dataService?.currentPage_ed ?: -1}")

        }
        // Same pattern for list type 3, driven by currentPage_history.
        list_camerahistory.setPagingableListener {
            if (!dataService!!.loadImage(dataService!!.currentPage_history + 1, 3)) {
                showToast(R.string.no_more_data)
                list_camerahistory.setOnLoadMoreComplete()
                list_camerahistory.onFinishLoading(false, false)
            }
            ld(dataService?.currentPage_history ?: "")
        }
        list_waitupload.adapter = uploadingAdapter
        list_uploaded.adapter = uploadedAdapter
        list_camerahistory.adapter = historyAdapter
        listOf<PullToRefreshRecyclerView>(list_waitupload, list_uploaded, list_camerahistory).forEach {
            it.onFinishLoading(true, false)
            it.setLoadMoreCount(20)
        }

    }


    /**
     * Holds the square image view of one uploaded-grid cell.
     */
    inner class LivePhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: SquareImageView = itemView.findViewById(R.id.livephotoexec_img)
    }

    /**
     * Binds the uploaded grid from the shared SparseArray, so its row count is the array size at
     * the time it is asked.
     */
    inner class LivePhotoAdapter(val ctx: TaskExecActivity, val datas: SparseArray<Image>) : RecyclerView.Adapter<LivePhotoViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): LivePhotoViewHolder {
            return LivePhotoViewHolder(LayoutInflater.from(ctx).inflate(R.layout.adapter_liveexec, parent, false))
        }

        override fun getItemCount(): Int {
            return datas.size()
        }

        override fun onBindViewHolder(holder: LivePhotoViewHolder, position: Int) {
            // The position is turned into a key with keyAt, and the image's handle identifies it
            // both in the bitmap cache and on the camera.
            val handle = datas[datas.keyAt(position)].handle
            val bm = ctx.dataService?.bitmapCache?.get(handle)
            // On a cache hit the cached bitmap is drawn at once, square-cropped with corners
            // rounded to a radius of 15.
            if (bm != null) {
                GlideApp.with(ctx)
                        .load(bm)
                        .transforms(CropSquareTransformation(), RoundedCorners(15))
                        .into(holder.img)
            } else {
                // On a cache miss the camera is asked for the image info. A non-null thumbnail is
                // cached under the handle and then drawn on the UI thread, because the callback's
                // thread is not the UI thread by contract. Nothing happens if the service or
                // camera is null.
                ctx.dataService?.camera?.apply {
                    retrieveImageInfo(Camera.RetrieveImageInfoListener { _, _, thumbnail ->
                        if (thumbnail != null) {
                            ctx.dataService?.bitmapCache?.put(handle, thumbnail)
                            ctx.runOnUiThread {
                                // Drawn only if the row still shows this image; a rebound row
                                // loads its own.
                                val p = holder.adapterPosition
                                if (p == RecyclerView.NO_POSITION || datas[datas.keyAt(p)].handle != handle) return@runOnUiThread
                                GlideApp.with(ctx)
                                        .load(thumbnail)
                                        .transforms(CropSquareTransformation(), RoundedCorners(15))
                                        .into(holder.img)
                            }
                        }
                    }, handle)
                }
            }

            holder.img.setOnClickListener(CameraBigImageClickListener(this, position))
        }
    }

    /**
     * Layout errors of the IndexOutOfBoundsException kind are logged and swallowed instead of
     * crashing the activity; that layout pass is then skipped.
     */
    class WrapLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                le("index out of bounds Exception catched, it's because quick click at item in recycler view ")
            }
        }
    }
}
