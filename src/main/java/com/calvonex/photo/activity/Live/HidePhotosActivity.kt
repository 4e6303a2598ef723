/*
 * Shows a task's hidden photos, lets the user pick some and make them visible again, and returns
 * to the caller how many photos remain hidden (the server's count less those un-hidden here).
 * Pages of 50 are fetched and appended to originPhotos, which is then regrouped by calendar day
 * into datas. The outer GroupPhotosAdapter draws one date section per entry of datas, and each
 * section holds an ItemAdapter with a three-column grid. choosenPhotos is the selection shared by
 * the select-all button, the grid cells, the bulk unhide button and changeEditable. Assigning
 * currentPage is what drives the paging loads.
 */
package com.calvonex.photo.activity.Live

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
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
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.model.PhotosItem
import com.calvonex.photo.network.ApiException
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.GlideApp
import com.calvonex.photo.utils.ld
import com.calvonex.photo.utils.showConfirmDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.TimeZone

import kotlin.properties.Delegates

import uk.co.senab.photoview.PhotoView

class HidePhotosActivity : BaseActivity() {

    /**
     * Read lazily on first use, which is the first loadData call, so it never needs the intent
     * before onCreate.
     */
    val taskId by lazy {
        intent.getStringExtra(INTENT_TASKID)
    }
    /**
     * Defaults to true when the extra is absent. When false, the edit toggle, select-all and the
     * viewer's unhide button are never shown.
     */
    val isEditable:Boolean by lazy {
        intent.getBooleanExtra(INTENT_EDITABLE, true)
    }

    companion object {
        /**
         * Uses startActivityForResult so the caller can read the remaining hidden count, which
         * finishWithData sends back under "intent_count".
         */
        fun launch(ctx:Activity, taskId:String, isEditable:Boolean = true) {
            val intent = Intent(ctx, HidePhotosActivity::class.java)
            intent.putExtra(INTENT_TASKID, taskId)
            intent.putExtra(INTENT_EDITABLE, isEditable)
            ctx.startActivityForResult(intent, REQUEST_HIDEPHOTO)
        }
        const val REQUEST_HIDEPHOTO = 259
        const val INTENT_TASKID = "intent_taskId"
        const val INTENT_EDITABLE = "intent_editable"
    }

    /**
     * Holds photo_id values, not indexes, so a selection survives regrouping.
     * changeEditable(false) empties it, and that clears it whenever edit mode ends.
     */
    val choosenPhotos = mutableListOf<String>()

    /**
     * Every assignment after construction calls loadData with the new value. The initial 1 does
     * not trigger a load, so the first fetch comes from autoRefresh in initView.
     */
    var currentPage:Int by Delegates.observable(1, { p, oldV, newV ->
        loadData(newV)
    })

    /**
     * Parses the server timestamps on each photo, which are in UTC. It runs on the main thread,
     * inside loadData and after an unhide.
     */
    val sdfTz = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Gives one label per calendar day. Photos from the same day share a group key, and that key
     * is also the section header text.
     */
    val sdf = SimpleDateFormat("yyyy年MM月dd日")
    /**
     * The flat list of every photo loaded so far across all pages. datas is always rebuilt from
     * it, never edited on its own.
     */
    val originPhotos = mutableListOf<PhotosItem>()
    /**
     * Each pair is a day label and that day's photos. groupBy keeps first-appearance order, so
     * sections follow the order the server returned photos in.
     */
    val datas = mutableListOf<Pair<String, List<PhotosItem>>>()
    /**
     * The server's total of hidden photos, less those un-hidden here; -1 until the first page.
     */
    var totalCount = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hidephotos)
        initView()
    }

    /**
     * The list work in doOnNext runs on the main thread, so the lists never change while the
     * adapters read them. Page 1 replaces the list and later pages append the photos not already
     * loaded to it (a page asked for again after an unhide overlaps the loaded ones).
     */
    internal fun loadData(page:Int) {
        ApiManager.getInstance().queryHidePhotos(taskId, page, 50)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (page == 1) {
                        originPhotos.clear()
                    }
                    originPhotos.addAll(it.photos.filterNot { p -> originPhotos.any { it.photo_id == p.photo_id } })
                    datas.clear()
                    // A photo is dated by update_time when that is non-empty and by upload_time
                    // otherwise. The whole list is regrouped, so a day split across two pages
                    // merges into one section.
                    datas.addAll(originPhotos.groupBy { sdf.format(sdfTz.parse(if (it.update_time.isNullOrEmpty()) it.upload_time else it.update_time)) }.toList())
                }
                .subscribe({
                    // count is compared with the number of loaded photos, so it acts as a total.
                    // For example, with count 120, after page 1 there are 50 loaded and loading
                    // stays open. After page 3 there are 120, 120 > 120 is false, and the footer
                    // reports no more data.
                    if (it.count > 0) {
                        adapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.hide_nodata).visibility = View.GONE
                    } else if (page == 1) {
                        adapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.hide_nodata).visibility = View.VISIBLE
                    }
                    totalCount = it.count
                    // The header spinner is always stopped, whatever the result, so a
                    // pull-to-refresh never hangs.
                    findViewById<SmartRefreshLayout>(R.id.hide_load).finishRefresh()
                    if (it.count > originPhotos.size) {
                        findViewById<SmartRefreshLayout>(R.id.hide_load).resetNoMoreData()
                        findViewById<SmartRefreshLayout>(R.id.hide_load).finishLoadmore()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.hide_load).finishLoadmoreWithNoMoreData()
                    }
                }, {
                    if (it is ApiException) showToast(it.displayMessage)
                    findViewById<SmartRefreshLayout>(R.id.hide_load).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.hide_load).finishLoadmore()
                })
    }

    /**
     * Leaving edit mode also drops the selection and redraws every grid so no check mark stays
     * visible. Entering edit mode keeps any existing selection.
     */
    internal fun changeEditable(isEditable: Boolean) {
        if (!isEditable) {
            findViewById<TextView>(R.id.right_tv).setText(R.string.edit)
            findViewById<TextView>(R.id.hide_selectall).visibility = View.GONE
            findViewById<TextView>(R.id.hide_post).visibility = View.GONE
            adapter.isEditable = false
            adapter.notifyChildsEditable()
            if (choosenPhotos.isNotEmpty()) {
                choosenPhotos.clear()
                adapter.notifyChildsChange()
            }
            findViewById<TextView>(R.id.titlebar_title).setText(R.string.hide_photos)
        } else {
            findViewById<TextView>(R.id.right_tv).setText(R.string.cancel)
            findViewById<TextView>(R.id.hide_selectall).visibility = View.VISIBLE
            findViewById<TextView>(R.id.hide_post).visibility = View.VISIBLE
            adapter.isEditable = true
            adapter.notifyChildsEditable()
        }
    }

    private fun initView() {
        findViewById<ImageButton>(R.id.titlebar_back).setOnClickListener {
            finishWithData()
        }
        findViewById<TextView>(R.id.titlebar_title).text = getString(R.string.hide_photos)
        findViewById<TextView>(R.id.hide_selectall).visibility = View.GONE
        // Only in editable mode does the right-hand button toggle edit mode, so the select-all and
        // unhide buttons can only appear here.
        if (isEditable) {
            findViewById<TextView>(R.id.right_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.right_tv).setText(R.string.edit)
            findViewById<TextView>(R.id.right_tv).setOnClickListener {
                if (adapter.isEditable) {
                    changeEditable(false)
                } else {
                    changeEditable(true)
                }
            }
            // Selects every photo in originPhotos, meaning only the pages loaded so far. The title
            // then shows the count.
            findViewById<TextView>(R.id.hide_selectall).setOnClickListener {
                choosenPhotos.clear()
                choosenPhotos.addAll(originPhotos.map { it.photo_id })
                findViewById<TextView>(R.id.titlebar_title).text = "已选中${choosenPhotos.size}项"
                adapter.notifyChildsChange()
            }
        }
        // With nothing selected the button just leaves edit mode. Otherwise the user confirms, the
        // server call runs, and only then is the local list pruned.
        findViewById<TextView>(R.id.hide_post).setOnClickListener {
            if (choosenPhotos.isNotEmpty()) {
                showConfirmDialog(null, getString(R.string.cancel_hide_confirm), success = {
                    var progressDialog = ProgressDialog.show(this@HidePhotosActivity, "", getString(R.string.canceling_hide))
                    ApiManager.getInstance().cancelHidePhotos(taskId, choosenPhotos)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                progressDialog.dismiss()
                                // This must run before changeEditable(false), because that call
                                // empties choosenPhotos and the filter would then remove nothing.
                                val remaining = originPhotos.filterNot { choosenPhotos.contains(it.photo_id) }
                                totalCount -= originPhotos.size - remaining.size
                                originPhotos.clear()
                                originPhotos.addAll(remaining)
                                datas.clear()
                                datas.addAll(originPhotos.groupBy { sdf.format(sdfTz.parse(if (it.update_time.isNullOrEmpty()) it.upload_time else it.update_time)) }.toList())
                                changeEditable(false)
                                adapter.notifyDataSetChanged()
                            }, {
                                progressDialog.dismiss()
                                if (it is ApiException) showToast(it.displayMessage) else showToast(R.string.update_info_failure)
                            })
                })
            } else {
                changeEditable(false)
            }
        }
        // The outer list is vertical with one row per day. Each row lays out its own grid in
        // onCreateViewHolder.
        val layoutManager = LinearLayoutManager(this@HidePhotosActivity)
        findViewById<RecyclerView>(R.id.hide_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.hide_list).adapter = adapter
        // Exactly one load happens per refresh. When already on page 1 it calls loadData directly;
        // otherwise resetting currentPage to 1 makes the observer load page 1.
        findViewById<SmartRefreshLayout>(R.id.hide_load).setOnRefreshListener {
            if (currentPage == 1) {
                loadData(1)
            } else {
                currentPage = 1
            }
        }
        // The assignment goes through the currentPage observer, which fetches the page holding
        // the first photo not loaded yet; after an unhide that is a page already asked for.
        findViewById<SmartRefreshLayout>(R.id.hide_load).setOnLoadmoreListener{
            currentPage = originPhotos.size / 50 + 1
        }
        // Starts the header refresh, which calls the refresh listener above and so loads page 1.
        findViewById<SmartRefreshLayout>(R.id.hide_load).autoRefresh()
    }

    override fun onBackPressed() {
        finishWithData()
    }

    /**
     * The title-bar back button and the system back key both finish here, so the caller always
     * receives RESULT_OK with totalCount (left out before the first page arrives).
     */
    fun finishWithData() {
        val intent = Intent()
        if (totalCount >= 0) intent.putExtra("intent_count", totalCount)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Lazy, so changeEditable and the loaders reach the same instance that initView attaches to
     * the list.
     */
    val adapter by lazy { GroupPhotosAdapter() }
    /**
     * One pool is shared by all inner grids, so thumbnail cells scrolled out of one day's section
     * can be reused in another.
     */
    private val itemViewPool by lazy { RecyclerView.RecycledViewPool() }

    inner class GroupPhotosViewHolder(itemView:View):RecyclerView.ViewHolder(itemView) {
        val date = itemView.findViewById<TextView>(R.id.group_date)
        val list = itemView.findViewById<RecyclerView>(R.id.group_photos)
        val adapter = ItemAdapter()
    }

    /**
     * Also keeps the edit state and pushes it down to the per-day adapters, which would not
     * otherwise hear about it.
     */
    inner class GroupPhotosAdapter() : RecyclerView.Adapter<GroupPhotosViewHolder>() {

        var isEditable:Boolean by Delegates.observable(false, { p, oldV, newV ->
            notifyChildsEditable()
        })
        /**
         * Every holder ever created is added and none is removed. The notify methods therefore
         * reach all inner adapters, including those not currently bound.
         */
        var holders = mutableListOf<GroupPhotosViewHolder>()

        /**
         * Each outer holder gets its own ItemAdapter and a three-column grid manager, and is
         * recorded in holders.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): GroupPhotosViewHolder {
            val vh = GroupPhotosViewHolder(LayoutInflater.from(this@HidePhotosActivity).inflate(R.layout.group_photo_item, parent, false))
            vh.list.layoutManager = GridLayoutManager(this@HidePhotosActivity, 3)
            vh.list.adapter = vh.adapter
            vh.list.setRecycledViewPool(itemViewPool)
            holders.add(vh)
            ld("parent on create view holder")
            return vh
        }

        /**
         * Only sets the flag on each child. Cells already drawn change only when they are next
         * bound or redrawn.
         */
        fun notifyChildsEditable() {
            holders.forEach {
                it.adapter.isEdit = isEditable
            }
        }

        fun notifyChildsChange() {
            holders.forEach {
                it.adapter.notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        /**
         * Setting photos makes the inner adapter redraw through its observer. isEdit is copied
         * here so recycled holders match the current mode.
         */
        override fun onBindViewHolder(holder: GroupPhotosViewHolder, position: Int) {
            ld("parent on bind view holder")
            holder.apply {
                date.text = datas[position].first
                adapter.photos = datas[position].second
                adapter.isEdit = isEditable
            }
        }

    }

    inner class ItemViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val choosen = itemView.findViewById<ImageView>(R.id.livephoto_choose)
        val thumb = itemView.findViewById<SimpleDraweeView>(R.id.livephoto_img)
    }

    inner class ItemAdapter():RecyclerView.Adapter<ItemViewHolder>() {

        /**
         * A plain field with no redraw. Bound cells pick up a change on their next bind, and the
         * click handler reads it at click time.
         */
        var isEdit:Boolean = false
        /**
         * Replacing the list always triggers a full redraw of this grid.
         */
        var photos:List<PhotosItem> by Delegates.observable(emptyList(), {p,oldV,newV-> notifyDataSetChanged()})

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
            return ItemViewHolder(LayoutInflater.from(this@HidePhotosActivity).inflate(R.layout.hide_item_child, parent, false))
        }

        override fun getItemCount(): Int {
            return photos.size
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val p = photos[position]
            holder.apply {
                // A check mark shows only when both edit mode is on and the photo is selected.
                // Leaving edit mode hides all marks even before the selection is cleared.
                choosen.visibility = if (isEdit && choosenPhotos.contains(p.photo_id)) View.VISIBLE else View.GONE
                thumb.setOnClickListener {
                    ld("click ${p.photo_id} $isEdit")
                    if (isEdit) {
                        // The mark's visibility is treated as the cell's current state. Each
                        // toggle updates choosenPhotos and the count in the title together, and
                        // the contains checks keep the list free of duplicates.
                        if (choosen.visibility == View.GONE) {
                            choosen.visibility = View.VISIBLE
                            if (!choosenPhotos.contains(p.photo_id)) {
                                choosenPhotos.add(p.photo_id)
                                findViewById<TextView>(R.id.titlebar_title).text = "已选中${choosenPhotos.size}项"
                            }
                        } else {
                            choosen.visibility = View.GONE
                            if (choosenPhotos.contains(p.photo_id)) {
                                choosenPhotos.remove(p.photo_id)
                                findViewById<TextView>(R.id.titlebar_title).text = "已选中${choosenPhotos.size}项"
                            }
                        }
                    } else {
                        // Outside edit mode a tap opens a full-screen viewer over the photos of
                        // this day's section only, starting at the tapped one.
                        with(Dialog(this@HidePhotosActivity, R.style.fullScreenDialog)) {
                            setContentView(R.layout.bigimage_display)
                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            // The pager has a huge virtual page count so it can wrap around; start near its middle
                            val startIndex = position + (Int.MAX_VALUE - Int.MAX_VALUE%photos.size) / 2
                            findViewById<ViewPager>(R.id.bigimage_display).apply {
                                adapter = object:PagerAdapter() {
                                    override fun instantiateItem(container: ViewGroup, pos: Int): Any {
                                        // This maps the virtual page back to a real index. For
                                        // example, with 4 photos, position 2 gives startIndex = 2
                                        // + (2147483647 − 3)/2 = 1073741824. Three swipes back
                                        // gives (2 − 3 + 40000) % 4 = 3, the last photo. The
                                        // size*10000 term keeps the sum non-negative.
                                        val realPosition = (position + (pos - startIndex) + photos.size*10000)%photos.size
                                        // The layout holds just three page containers, chosen by
                                        // pos % 3. Adjacent pages always get different slots,
                                        // which matches the offscreen limit of 1 below.
                                        val view = when (pos%3) {
                                            0 -> this@with.findViewById<RelativeLayout>(R.id.bigimage_image1)
                                            1 -> this@with.findViewById<RelativeLayout>(R.id.bigimage_image2)
                                            else -> this@with.findViewById<RelativeLayout>(R.id.bigimage_image3)
                                        }
                                        val photoView = when(pos%3) {
                                            0 -> this@with.findViewById<PhotoView>(R.id.photoview1)
                                            1 -> this@with.findViewById<PhotoView>(R.id.photoview2)
                                            else -> this@with.findViewById<PhotoView>(R.id.photoview3)
                                        }
                                        val progress = when(pos%3) {
                                            0 -> this@with.findViewById<ProgressBar>(R.id.progress1)
                                            1 -> this@with.findViewById<ProgressBar>(R.id.progress2)
                                            else -> this@with.findViewById<ProgressBar>(R.id.progress3)
                                        }
                                        progress.visibility = View.VISIBLE
                                        // Progress is hidden on both success and failure.
                                        // Returning false leaves Glide to apply the result to
                                        // photoView as usual.
                                        GlideApp.with(this@HidePhotosActivity)
                                                .load(ApiManager.getInstance().generateDownloadUrl(photos[realPosition].photo_key))
                                                .listener(object:RequestListener<Drawable>{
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
                                        // A slot view may still be attached from an earlier page,
                                        // because destroyItem never removes it, so it must be
                                        // detached before it is added again.
                                        if (view.parent != null && view.parent is ViewGroup) {
                                            (view.parent as ViewGroup).removeView(view)
                                        }
                                        container.addView(view)
                                        return view
                                    }

                                    // instantiateItem returns the page view itself, so identity
                                    // comparison is enough.
                                    override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
                                        return view == `object`
                                    }

                                    override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {

                                    }

                                    // More than one photo gives a practically endless count so
                                    // swiping wraps. A single photo gives one fixed page.
                                    override fun getCount(): Int {
                                        return if (photos.size > 1) Int.MAX_VALUE else photos.size
                                    }
                                }
                                addOnPageChangeListener(object:ViewPager.OnPageChangeListener{
                                    override fun onPageScrollStateChanged(state: Int) {
                                    }

                                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                                    }

                                    // The real index of the visible photo is stored in the unhide
                                    // button's tag, which is how the button knows which photo to
                                    // act on.
                                    override fun onPageSelected(pos: Int) {
                                        this@with.findViewById<TextView>(R.id.bigimage_btn1).tag = (position + (pos - startIndex) + photos.size*10000)%photos.size
                                    }
                                })
                            }
                            // Covers the starting photo before any page change has been reported.
                            findViewById<TextView>(R.id.bigimage_btn1).tag = position
                            findViewById<ViewPager>(R.id.bigimage_display).setCurrentItem(startIndex)
                            // With one page kept on each side, at most three pages are live, which
                            // matches the three reused slots.
                            findViewById<ViewPager>(R.id.bigimage_display).offscreenPageLimit = 1
                            // This is the activity's launch flag, not edit mode, so the viewer
                            // offers unhiding whenever the screen was opened as editable.
                            if (isEditable) {
                                findViewById<ImageView>(R.id.bigimage_back).setOnClickListener { dismiss() }
                                findViewById<TextView>(R.id.bigimage_btn1).text = getString(R.string.show)
                                findViewById<TextView>(R.id.bigimage_btn1).setOnClickListener {
                                    // Unhides only the photo currently shown, using the tag index
                                    // into this section's photos list.
                                    showConfirmDialog(null, getString(R.string.cancel_hide_confirm), success = {
                                        val progressDialog = ProgressDialog.show(this@HidePhotosActivity, "", getString(R.string.canceling_hide))
                                        ApiManager.getInstance().cancelHidePhotos(taskId, listOf(photos[findViewById<TextView>(R.id.bigimage_btn1).tag as Int].photo_id))
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({
                                                    progressDialog.dismiss()
                                                    // This reads photos before
                                                    // adapter.notifyDataSetChanged below rebinds this
                                                    // section. After that point the index could point
                                                    // into a different list.
                                                    val remaining = originPhotos.filterNot { it.photo_id == photos[findViewById<TextView>(R.id.bigimage_btn1).tag as Int].photo_id }
                                                    totalCount -= originPhotos.size - remaining.size
                                                    originPhotos.clear()
                                                    originPhotos.addAll(remaining)
                                                    datas.clear()
                                                    datas.addAll(originPhotos.groupBy { sdf.format(sdfTz.parse(if (it.update_time.isNullOrEmpty()) it.upload_time else it.update_time)) }.toList())
                                                    changeEditable(false)
                                                    adapter.notifyDataSetChanged()
                                                    dismiss()
                                                }, {
                                                    progressDialog.dismiss()
                                                    if (it is ApiException) showToast(it.displayMessage) else showToast(R.string.update_info_failure)
                                                })
                                    })
                                }
                            } else {
                                // Without editing rights the viewer is display-only.
                                findViewById<TextView>(R.id.bigimage_btn1).visibility = View.GONE
                            }
                            // The shared viewer layout has three action buttons, and only the
                            // first one is used here.
                            findViewById<TextView>(R.id.bigimage_btn2).visibility = View.GONE
                            findViewById<TextView>(R.id.bigimage_btn3).visibility = View.GONE
                            show()
                        }
                    }
                }
                // The thumbnail is loaded by URL through the drawee view on every bind, whatever
                // the edit state.
                thumb.setImageURI(ApiManager.getInstance().generateThumbnailUrl(p.photo_key))
            }
        }
    }

}
