/*
 * Shows the photos of one shoot task that are waiting to upload from the phone and those already
 * uploaded, in two swipeable lists, and hands each waiting path to a bound PhoneUploadService.
 * Rows reach uploadingFiles from the database (status 1) and from the gallery picker, and each is
 * sent to the service if it is bound. When the binding arrives, the service connection also sends
 * everything already in uploadingFiles, so a row is queued whichever comes first. The service
 * reports finished paths through uploadCompleteListener, which moves the row into uploadedFiles.
 * It reports progress through uploadProgressListeners, which list rows register while they are on
 * screen. Tapping a row in either list opens a full-screen dialog that pages endlessly through a
 * snapshot of that list.
 */
package com.calvonex.photo.activity.Live

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.IBinder
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent

import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.app.AccountManager
import com.calvonex.photo.db.DBManager
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.model.PhoneImage
import com.calvonex.photo.service.PhoneUploadService
import com.calvonex.photo.utils.GlideApp
import com.calvonex.photo.utils.ld
import com.calvonex.photo.utils.parseSize
import com.calvonex.photo.widget.SquareImageView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import jp.wasabeef.glide.transformations.CropSquareTransformation

import kotlin.properties.Delegates

import uk.co.senab.photoview.PhotoView

/**
 * Holds the two file lists that the service callbacks, the database loader, the picker and both
 * adapters all read and change; each change is followed by a count update and notifyDataSetChanged
 * so the titles and lists agree.
 */
class UploadByPhoneActivity : BaseActivity() {
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected. Every use
     * goes through ?. or let, so upload calls made while unbound are skipped rather than failing.
     */
    var mService : PhoneUploadService? = null
    companion object {
        /**
         * The task travels as an intent extra under the same key that task reads back, so
         * DetailTask must be something an Intent can carry.
         */
        fun launch(ctx : Context, task : DetailTask) {
            val intent = Intent(ctx, UploadByPhoneActivity::class.java)
            intent.putExtra("intent_task", task)
            ctx.startActivity(intent)
        }
    }

    /**
     * Read on first use; the cast throws if the activity was started without the extra, so it has
     * to be opened through launch.
     */
    val task : DetailTask by lazy {intent.extras.get("intent_task") as DetailTask}
    /**
     * The current account's id, paired with task.shootTaskId in every database query and status
     * update on this screen.
     */
    val userId : String by lazy {
        AccountManager.getInstance(this@UploadByPhoneActivity).getCurrentUserInfo().sys_user_id
    }
    /**
     * Rows shown in the waiting list, and the source that onServiceConnected re-queues. A row
     * leaves it only when the service reports its path as finished; the delete button does not
     * remove it.
     */
    val uploadingFiles : MutableList<PhoneImage> = mutableListOf()
    /**
     * Rows shown in the uploaded grid: status-2 rows from the database plus rows moved here by the
     * completion listener.
     */
    val uploadedFiles : MutableList<PhoneImage> = mutableListOf()
    // 待上传数目
    var uploadingCount : Int by Delegates.observable(0) { property, oldValue, newValue ->
        findViewById<RadioButton>(R.id.title_upload_waiting).text = "${getString(R.string.uploading)}(${newValue})"
    }
    /**
     * Like uploadingCount, each assignment rewrites a tab title as its label plus the new count,
     * e.g. the label followed by (3) once the list holds three rows.
     */
    var uploadedCount : Int by Delegates.observable(0) { property, oldValue, newValue ->
        findViewById<RadioButton>(R.id.title_uploaded).text = "${getString(R.string.uploaded)}(${newValue})"
    }

    // 等待上传列表
    internal val uploadingAdapter : UploadPhotoAdatper by lazy { UploadPhotoAdatper() }
    // 上传完成列表
    internal val uploadedAdapter : LivePhotoAdapter by lazy { LivePhotoAdapter() }

    /**
     * Lazy so that bindService in initData and unbindService in onDestroy get the same object;
     * unbinding needs the connection that was bound.
     */
    private val serviceConnection : ServiceConnection by lazy {
        object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                ld("onServiceDisconnected")
                // Cleared so later upload calls become no-ops instead of reaching a disconnected
                // service.
                mService = null
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                ld("onServiceConnected")
                // Only this binder type carries the service; any other binder leaves mService
                // null.
                if (service is PhoneUploadService.DataBinder) {
                    mService = service.service
                    // Tells the service which task the uploads belong to before any path is queued
                    // further down.
                    mService?.task = task
                    // Finds the waiting row by path and moves only the first match. A path that is
                    // not in the list is ignored. The list changes run on the UI thread because
                    // the adapters read these lists while drawing.
                    mService?.uploadCompleteListener = { path : String ->
                        val uploading = uploadingFiles.filter { file -> file.path == path }
                        if (uploading.isNotEmpty()) {
                            runOnUiThread {
                                val item = uploading[0]
                                uploadingFiles.remove(item)
                                uploadingCount = uploadingFiles.size

                                uploadedFiles.add(item)
                                uploadedCount = uploadedFiles.size
                                // Both adapters refresh, because the row left one list and joined
                                // the other.
                                uploadingAdapter.notifyDataSetChanged()
                                uploadedAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                    // Rows loaded or picked before the binding arrived were skipped; queue them now.
                    uploadingFiles.forEach { mService?.upload(it.path) }
                }
            }
        }
    }

    /**
     * Order matters. initView attaches the adapters to the lists before loadData fills them. The
     * service is started before the load, so its binding and the database read can finish in
     * either order, and both orders end with every loaded row queued.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uploadphoto)
        initView()
        // Opened once, not again when the screen is re-created.
        if (savedInstanceState == null) startGallery()
        if (mService == null) {
            initData()
        }
        loadData()
    }

    /**
     * Reads waiting rows (status 1) on the io scheduler and publishes them on the main thread. It
     * then switches back to io for the uploaded rows (status 2) and publishes those on the main
     * thread. The lists and adapters are only touched on the main thread, and the database calls
     * stay off it.
     */
    private fun loadData() {
        Observable.fromCallable {
            DBManager.getInstance(this@UploadByPhoneActivity).getAllPhotoImagesByStatus(userId, task.shootTaskId, 1)
        }.subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .doOnNext {
            uploadingFiles.addAll(it)
            uploadingCount = uploadingFiles.size
            uploadingAdapter.notifyDataSetChanged()
        }.observeOn(Schedulers.io())
         .map {
            DBManager.getInstance(this@UploadByPhoneActivity).getAllPhotoImagesByStatus(userId, task.shootTaskId, 2)
        }.observeOn(AndroidSchedulers.mainThread())
         .subscribe {
            uploadedFiles.addAll(it)
            uploadedCount = uploadedFiles.size
            uploadedAdapter.notifyDataSetChanged()
            // 自动开始上传
            if (uploadingFiles.isNotEmpty()) {
                uploadingFiles.forEach {
                    mService?.upload(it.path)
                }
            }
        }
    }

    /**
     * Wires a two-page pager to the tab RadioGroup in both directions and slides the indicator
     * under whichever tab is checked.
     */
    private fun initView() {
        // 标题栏
        findViewById<ImageButton>(R.id.titlebar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.titlebar_title).text = task.taskName

        // 选择本地图片
        findViewById<TextView>(R.id.phone_choose).setOnClickListener { startGallery() }

        // 内容
        findViewById<ViewPager>(R.id.task_exec_pager).adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view : View = when (position) {
                    0 -> {
                        findViewById(R.id.list_waitupload)
                    }
                    else -> {
                        findViewById(R.id.list_uploaded)
                    }
                }
                return view
            }

            override fun getCount(): Int {
                return 2
            }
        }
        // Centres the indicator under a tab. For a tab at x 200 that is 300 wide, with a 100-wide
        // indicator, the target is 200 + (300 - 100) / 2 = 300.
        val setIndicate : (View) -> Unit = {
            animateIndicator(it.x + (it.width - findViewById<View>(R.id.listtitle_indicator).width)/2)
        }
        val onPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // A swipe checks the matching tab and moves the indicator; checking the tab in turn
            // fires the RadioGroup listener, which asks for the page already shown.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        findViewById<RadioButton>(R.id.title_upload_waiting).isChecked = true
                        setIndicate(findViewById(R.id.title_upload_waiting))
                    }
                    1 -> {
                        findViewById<RadioButton>(R.id.title_uploaded).isChecked = true
                        setIndicate(findViewById(R.id.title_uploaded))
                    }
                }
            }
        }
        findViewById<ViewPager>(R.id.task_exec_pager).addOnPageChangeListener(onPageChangeListener)
        // 指示器
        findViewById<RadioGroup>(R.id.task_exec_indicator).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // A tap on a tab selects its page; checkedId is compared with the two buttons'
                // ids.
                findViewById<RadioButton>(R.id.title_upload_waiting).id -> {
                    findViewById<ViewPager>(R.id.task_exec_pager).currentItem = 0
                }
                findViewById<RadioButton>(R.id.title_uploaded).id -> {
                    findViewById<ViewPager>(R.id.task_exec_pager).currentItem = 1
                }
            }
        }
        // With only two pages and a limit of 1, both lists stay attached while swiping.
        findViewById<ViewPager>(R.id.task_exec_pager).offscreenPageLimit = 1
        findViewById<ViewPager>(R.id.task_exec_pager).currentItem = 0
        findViewById<RadioButton>(R.id.title_upload_waiting).isChecked = true
        // Posted because the tab and indicator widths are still zero before the first layout pass,
        // and the centring maths needs them.
        findViewById<RadioButton>(R.id.title_upload_waiting).post {
            setIndicate(findViewById(R.id.title_upload_waiting))
        }
        // 设置列表
        findViewById<RecyclerView>(R.id.list_waitupload).layoutManager = LinearLayoutManager(this@UploadByPhoneActivity)
        // The waiting list is a single column; its rows carry the progress bar and the add and
        // delete buttons.
        findViewById<RecyclerView>(R.id.list_waitupload).adapter = uploadingAdapter
        // The uploaded grid shows four thumbnails per row.
        findViewById<RecyclerView>(R.id.list_uploaded).layoutManager = GridLayoutManager(this@UploadByPhoneActivity, 4)
        findViewById<RecyclerView>(R.id.list_uploaded).adapter = uploadedAdapter
    }

    /**
     * Animates from the indicator's current translationX to toX over 300 ms. The target is applied
     * as a translation, i.e. an offset from the indicator's laid-out position.
     */
    fun animateIndicator(toX : Float) {
        val indicatorAnimator = ObjectAnimator
            .ofFloat(findViewById(R.id.listtitle_indicator), "translationX",
                findViewById<View>(R.id.listtitle_indicator).translationX, toX)
        indicatorAnimator.duration = 300
        indicatorAnimator.start()
    }

    /**
     * Opens a multi-select picker for at most 100 images, displayed with Fresco. Each result
     * becomes a PhoneImage built from the file's original path, title and length. It is appended
     * to the waiting list and queued.
     */
    private fun startGallery() {
        RxGalleryFinal
            .with(this@UploadByPhoneActivity)
            .image()
            .multiple()
            .maxSize(100)
            .imageLoader(ImageLoaderType.FRESCO)
            .subscribe(object : RxBusResultDisposable<ImageMultipleResultEvent>() {
                override fun onEvent(t: ImageMultipleResultEvent?) {
                    t?.let {
                        // Starts and binds the service if no binding has arrived. Until one does,
                        // the upload calls below are skipped, and onServiceConnected later queues
                        // these rows from uploadingFiles.
                        if (mService == null) {
                            initData()
                        }
                        val imgs = mutableListOf<PhoneImage>()
                        it.result.forEach {
                            imgs.add(PhoneImage(it.originalPath, it.title, it.length, 1, 0))
                        }
                        uploadingFiles.addAll(imgs)
                        uploadingCount = uploadingFiles.size
                        uploadingAdapter.notifyDataSetChanged()
                        imgs.forEach {
                            mService?.upload(it.path)
                        }
                    }
                }
            })
            .openGallery()
    }

    /**
     * startService keeps the service running after this activity unbinds in onDestroy, so queued
     * uploads can continue. bindService with BIND_AUTO_CREATE yields the binder handled in
     * onServiceConnected.
     */
    private fun initData() {
        val intent = Intent(this@UploadByPhoneActivity, PhoneUploadService::class.java)
        startService(intent)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the bindService in initData and uses the same lazily built connection.
        unbindService(serviceConnection)
    }

    /**
     * One row of the waiting list. path records which file the row shows at the moment, because
     * rows are reused for other files.
     */
    inner class UploadPhotoViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val container : LinearLayout = itemView.findViewById(R.id.img_item_container)
        val thumb : ImageView = itemView.findViewById(R.id.image_thumb)
        val name : TextView = itemView.findViewById(R.id.image_name)
        val progress : ProgressBar = itemView.findViewById(R.id.image_progressbar)
        val size : TextView = itemView.findViewById(R.id.image_size)
        val add : TextView = itemView.findViewById(R.id.image_add)
        val delete : TextView = itemView.findViewById(R.id.image_delete)
        var path : String = ""
        /**
         * Registers a progress callback in the service, keyed by the progress bar's hash code, so
         * each row has one entry that onDetach can remove. Progress is applied only when the
         * reported path matches the row's current path, so a reused row does not show another
         * file's progress. Nothing is registered if the service is unbound when the row appears.
         */
        fun onAttach() {
            mService?.let {
                it.uploadProgressListeners?.put(progress.hashCode()) {path : String, pro : Int ->
                    runOnUiThread {
                        if (path == this.path) {
                            progress.progress = pro
                        }
                    }
                }
            }
        }
        /**
         * Removes this row's callback when the row leaves the screen, so detached views stop being
         * updated.
         */
        fun onDetach() {
            mService?.let {
                it.uploadProgressListeners?.remove(progress.hashCode())
            }
        }
    }
    /**
     * Adapter over uploadingFiles; it also handles each row's add and delete buttons and the
     * full-screen preview.
     */
    inner class UploadPhotoAdatper : RecyclerView.Adapter<UploadPhotoViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): UploadPhotoViewHolder {
            val view = LayoutInflater.from(this@UploadByPhoneActivity).inflate(R.layout.image_list_item, parent, false)
            return UploadPhotoViewHolder(view)
        }

        override fun getItemCount(): Int {
            return uploadingFiles.size
        }

        /**
         * Attach and detach bound the lifetime of the progress listener, so only rows on screen
         * are registered.
         */
        override fun onViewAttachedToWindow(holder: UploadPhotoViewHolder) {
            super.onViewAttachedToWindow(holder)
            holder.onAttach()
        }


        override fun onViewDetachedFromWindow(holder: UploadPhotoViewHolder) {
            super.onViewDetachedFromWindow(holder)
            holder.onDetach()
        }

        /**
         * Status 0 enables add and disables delete, and status 1 does the reverse; any other value
         * keeps whatever state the recycled row last had.
         */
        override fun onBindViewHolder(holder: UploadPhotoViewHolder, position : Int) {
            val img = uploadingFiles[position]
            GlideApp.with(this@UploadByPhoneActivity)
                .load(img.path)
                .transforms(CenterCrop(), RoundedCorners(8))
                .into(holder.thumb)
            holder.name.text = img.image_name
            holder.size.text = "${parseSize(img.image_size)}"
            holder.path = img.path
            // Progress from the service is set directly on the bar, so it is read on a 0 to 100
            // scale.
            holder.progress.max = 100
            when (img.status) {
                0 -> {
                    holder.add.isEnabled = true
                    holder.delete.isEnabled = false
                }
                1 -> {
                    holder.add.isEnabled = false
                    holder.delete.isEnabled = true
                }
            }
            // Queues the file with the service again; the buttons flip at once, without waiting
            // for the service.
            holder.add.setOnClickListener {
                holder.add.isEnabled = false
                holder.delete.isEnabled = true
                mService?.upload(img.path)
            }
            // The buttons flip back and the row stays in uploadingFiles; only the service's
            // pending list and the stored status change.
            holder.delete.setOnClickListener {
                holder.add.isEnabled = true
                holder.delete.isEnabled = false
                // The path is removed only if the service's pending list holds it; when unbound,
                // this step is skipped and only the database is updated.
                mService?.uploadList?.let {
                    if (it.contains(img.path)) {
                        mService?.uploadList?.remove(img.path)
                    }
                }
                // Off the queue in the database too, so the next visit does not queue it again.
                DBManager.getInstance(this@UploadByPhoneActivity).updatePhoneImageStatus(userId, task.shootTaskId, img.path, 0)
            }


            // A snapshot, so rows moved out by finished uploads do not change what an open dialog
            // pages through.
            holder.container.setOnClickListener {
                val statisFiles = uploadingFiles.toList()
                if (statisFiles.isNotEmpty()) {
                    val dialog = Dialog(this@UploadByPhoneActivity, R.style.fullScreenDialog)
                    dialog.setContentView(R.layout.bigimage_display)
                    dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                    // middle is the largest multiple of the list size that is not above
                    // Int.MAX_VALUE, and startIndex puts the tapped row about halfway along that
                    // range, so the pager can be swiped far in both directions. For 3 files,
                    // Int.MAX_VALUE % 3 is 1, middle is 2147483646, and tapping position 1 gives
                    // startIndex 1073741824.
                    val middle = Int.MAX_VALUE - Int.MAX_VALUE % statisFiles.size
                    // 设置开始的位置
                    val startIndex = position + middle/2
                    dialog.findViewById<ViewPager>(R.id.bigimage_display).adapter = object : PagerAdapter() {
                        override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
                            return view == `object`
                        }

                        override fun getCount(): Int {
                            // More than one file gives an effectively endless pager. A single file
                            // gives one page, and ViewPager clamps startIndex to that page.
                            return if (statisFiles.size > 1) Int.MAX_VALUE else statisFiles.size
                        }

                        // Maps a pager index back to a file: at startIndex it yields the tapped
                        // position, and each step right adds one, wrapping. For 3 files with
                        // position 1, startIndex gives (1 + 0 + 30000) % 3 = 1 and startIndex + 2
                        // gives 30003 % 3 = 0. The 10000 * size term keeps the sum non-negative
                        // for at least that many steps left. With one file, every result is 0.
                        override fun instantiateItem(container: ViewGroup, pos: Int): Any {
                            // 重置索引
                            val realposition = (position + (pos - startIndex) + 10000 * statisFiles.size) % statisFiles.size
                            // Only three page views exist. With offscreenPageLimit 1, the pager
                            // keeps the current page and its neighbours, and three consecutive
                            // indices always differ mod 3, so each gets its own container, photo
                            // view and spinner.
                            val view = when (pos % 3) {
                                0 -> {
                                    dialog.findViewById<RelativeLayout>(R.id.bigimage_image1)
                                }

                                1 -> {
                                    dialog.findViewById<RelativeLayout>(R.id.bigimage_image2)
                                }

                                else -> {
                                    dialog.findViewById<RelativeLayout>(R.id.bigimage_image3)
                                }
                            }

                            val photoView = when (pos % 3) {
                                0 -> {
                                    dialog.findViewById<PhotoView>(R.id.photoview1)
                                }

                                1 -> {
                                    dialog.findViewById<PhotoView>(R.id.photoview2)
                                }

                                else -> {
                                    dialog.findViewById<PhotoView>(R.id.photoview3)
                                }
                            }

                            val progress = when (pos % 3) {
                                0 -> {
                                    dialog.findViewById<ProgressBar>(R.id.progress1)
                                }

                                1 -> {
                                    dialog.findViewById<ProgressBar>(R.id.progress2)
                                }

                                else -> {
                                    dialog.findViewById<ProgressBar>(R.id.progress3)
                                }
                            }
                            // Shown while Glide loads. Both listener callbacks hide it and return
                            // false, so Glide still puts the image or error into the photo view.
                            progress.visibility = View.VISIBLE

                            GlideApp
                                .with(this@UploadByPhoneActivity)
                                .load(statisFiles[realposition].path)
                                .listener(object : RequestListener<Drawable>{
                                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                        progress.visibility = View.GONE
                                        return false
                                    }

                                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                        progress.visibility = View.GONE
                                        return false
                                    }

                                })
                                .into(photoView)

                            // destroyItem never removes pages, so a reused view may still sit in
                            // the container. It is detached first, because addView throws for a
                            // child that already has a parent.
                            if (view.parent != null && view.parent is ViewGroup) {
                                (view.parent as ViewGroup).removeView(view)
                            }
                            container.addView(view)

                            return view
                        }

                        // Left empty; the three views are kept and re-parented by instantiateItem.
                        override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
                        }
                    }
                    // 设置pager改变监听
                    dialog.findViewById<ViewPager>(R.id.bigimage_display).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {
                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        }

                        // Stores the real index of the shown file in the first button's tag, using
                        // the same mapping as instantiateItem.
                        override fun onPageSelected(pos: Int) {
                            dialog.findViewById<TextView>(R.id.bigimage_btn1).tag = (position + (pos - startIndex) + 10000 * statisFiles.size) % statisFiles.size
                        }

                    })
                    // Set after the adapter is attached, so the dialog opens on the tapped file.
                    dialog.findViewById<ViewPager>(R.id.bigimage_display).currentItem = startIndex
                    dialog.findViewById<ViewPager>(R.id.bigimage_display).offscreenPageLimit = 1

                    dialog.findViewById<ImageView>(R.id.bigimage_back).setOnClickListener {
                        dialog.dismiss()
                    }
                    // All three action buttons are hidden in this preview, so the stored tag is
                    // not read here.
                    dialog.findViewById<TextView>(R.id.bigimage_btn1).visibility = View.GONE
                    dialog.findViewById<TextView>(R.id.bigimage_btn2).visibility = View.GONE
                    dialog.findViewById<TextView>(R.id.bigimage_btn3).visibility = View.GONE

                    dialog.show()
                }
            }
        }
    }
    // 上传完成
   class LivePhotoViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
       /**
        * Uses the square image view, so the four grid columns stay evenly sized.
        */
       val img : SquareImageView = itemView.findViewById(R.id.livephotoexec_img)
    }
 /**
  * Adapter over uploadedFiles for the four-column grid. Tapping a thumbnail opens the same cycling
  * preview as the waiting list, here over the uploaded files.
  */
 inner class LivePhotoAdapter : RecyclerView.Adapter<UploadByPhoneActivity.LivePhotoViewHolder>() {
      override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): LivePhotoViewHolder {
         val view = LayoutInflater.from(this@UploadByPhoneActivity).inflate(R.layout.adapter_liveexec, parent, false)
         return LivePhotoViewHolder(view)
     }

     override fun getItemCount(): Int {
         return uploadedFiles.size
     }

     override fun onBindViewHolder(holder: LivePhotoViewHolder, position: Int) {
         val img = uploadedFiles[position]
         // Square crop with corners rounded by 15 px; the waiting list uses centre crop with 8.
         GlideApp.with(this@UploadByPhoneActivity)
             .load(img.path)
             .transforms(CropSquareTransformation(), RoundedCorners(15))
             .into(holder.img)
         holder.img.setOnClickListener {
             // There is no empty check here, unlike the waiting list; the tapped row exists, so
             // the snapshot holds at least one file.
             val statisFiles = uploadedFiles.toList()
             val dialog = Dialog(this@UploadByPhoneActivity, R.style.fullScreenDialog)
             dialog.setContentView(R.layout.bigimage_display)
             dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

             // Reads the live list size, which matches statisFiles.size because both are taken in
             // the same click; the rest follows the waiting-list dialog.
             val middle = Int.MAX_VALUE - Int.MAX_VALUE % uploadedFiles.size
             // 设置开始的位置
             val startIndex = position + middle/2
             dialog.findViewById<ViewPager>(R.id.bigimage_display).adapter = object : PagerAdapter() {
                 override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
                     return view == `object`
                 }

                 override fun getCount(): Int {
                     return if (statisFiles.size > 1) Int.MAX_VALUE else statisFiles.size
                 }

                 // Same wrap as the waiting dialog. For 4 files and tapped position 2, one step
                 // left gives (2 - 1 + 40000) % 4 = 1.
                 override fun instantiateItem(container: ViewGroup, pos: Int): Any {
                     // 重置索引
                     val realposition = (position + (pos - startIndex) + 10000 * statisFiles.size) % statisFiles.size
                     val view = when (pos % 3) {
                         0 -> {
                             dialog.findViewById<RelativeLayout>(R.id.bigimage_image1)
                         }

                         1 -> {
                             dialog.findViewById<RelativeLayout>(R.id.bigimage_image2)
                         }

                         else -> {
                             dialog.findViewById<RelativeLayout>(R.id.bigimage_image3)
                         }
                     }

                     val photoView = when (pos % 3) {
                         0 -> {
                             dialog.findViewById<PhotoView>(R.id.photoview1)
                         }

                         1 -> {
                             dialog.findViewById<PhotoView>(R.id.photoview2)
                         }

                         else -> {
                             dialog.findViewById<PhotoView>(R.id.photoview3)
                         }
                     }

                     val progress = when (pos % 3) {
                         0 -> {
                             dialog.findViewById<ProgressBar>(R.id.progress1)
                         }

                         1 -> {
                             dialog.findViewById<ProgressBar>(R.id.progress2)
                         }

                         else -> {
                             dialog.findViewById<ProgressBar>(R.id.progress3)
                         }
                     }
                     // Hidden again by either Glide callback, which return false so Glide still
                     // sets the result.
                     progress.visibility = View.VISIBLE

                     GlideApp
                         .with(this@UploadByPhoneActivity)
                         .load(statisFiles[realposition].path)
                         .listener(object : RequestListener<Drawable> {
                             override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                 progress.visibility = View.GONE
                                 return false
                             }

                             override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                 progress.visibility = View.GONE
                                 return false
                             }

                         })
                         .into(photoView)

                     // Reused views are detached from any earlier parent before being added, since
                     // destroyItem leaves them in place.
                     if (view.parent != null && view.parent is ViewGroup) {
                         (view.parent as ViewGroup).removeView(view)
                     }
                     container.addView(view)

                     return view
                 }

                 // Empty on purpose; instantiateItem re-parents the same three views.
                 override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
                 }
             }
             // 设置pager改变监听
             dialog.findViewById<ViewPager>(R.id.bigimage_display).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                 override fun onPageScrollStateChanged(state: Int) {
                 }

                 override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                 }

                 override fun onPageSelected(pos: Int) {
                     // Records the shown file's real index in the hidden button's tag, with the
                     // same formula as instantiateItem.
                     dialog.findViewById<TextView>(R.id.bigimage_btn1).tag = (position + (pos - startIndex) + 10000 * statisFiles.size) % statisFiles.size
                 }

             })
             // Opens on the tapped thumbnail's page once the adapter is in place.
             dialog.findViewById<ViewPager>(R.id.bigimage_display).currentItem = startIndex
             dialog.findViewById<ViewPager>(R.id.bigimage_display).offscreenPageLimit = 1

             dialog.findViewById<ImageView>(R.id.bigimage_back).setOnClickListener {
                 dialog.dismiss()
             }
             dialog.findViewById<TextView>(R.id.bigimage_btn1).visibility = View.GONE
             dialog.findViewById<TextView>(R.id.bigimage_btn2).visibility = View.GONE
             dialog.findViewById<TextView>(R.id.bigimage_btn3).visibility = View.GONE

             dialog.show()
         }
     }
 }
}
