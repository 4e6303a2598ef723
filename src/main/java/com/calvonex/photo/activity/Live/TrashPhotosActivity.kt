/*
 * Shows a task's trashed photos grouped by day and lets the user restore them to the task. Pages
 * of 50 come from ApiManager and are added to originPhotos, which is regrouped into datas (a day
 * label paired with that day's photos). GroupPhotosAdapter draws one row per day, and each row
 * holds a nested three-column ItemAdapter grid; all the grids share one view pool. Selected ids
 * live in choosenPhotos, which the grid cells and select-all write and changeEditable clears.
 * Paging works through currentPage, whose observer calls loadData on every assignment, and leaving
 * the screen returns the server's count less the photos restored here.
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
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.drawee.view.SimpleDraweeView
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.model.PhotosItem
import com.calvonex.photo.network.ApiException
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.GlideApp
import com.calvonex.photo.utils.showConfirmDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.TimeZone

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_hidephotos.*
import kotlinx.android.synthetic.main.bigimage_display.*

class TrashPhotosActivity : BaseActivity() {
    companion object {
        /**
         * Starts the screen for a result, passing the task id and whether editing is offered; the
         * caller reads "intent_count" from the result set in finishWithData.
         */
        fun launch(ctx: Activity, taskId: String, isEditable: Boolean = true) {
            val intent = Intent(ctx, TrashPhotosActivity::class.java)
            intent.putExtra("intent_taskId", taskId)
            intent.putExtra("intent_editable", isEditable)
            ctx.startActivityForResult(intent, 0x104)
        }
    }

    val taskId by lazy { intent.getStringExtra("intent_taskId") }
    // Editing is offered when the extra is absent.
    val isEditable by lazy { intent.getBooleanExtra("intent_editable", true) }
    // Ids of the photos the user has selected. Grid cells, select-all and both restore paths read
    // this list, and changeEditable(false) empties it.
    val choosenPhotos = mutableListOf<String>()

    // Every assignment calls loadData with the new page, so the refresh and load-more listeners
    // only change this value.
    var currentPage by Delegates.observable(1) { _, _, new ->
        loadData(new)
    }

    // sdfTz parses the server timestamps, which are in UTC, and sdf turns each one into the local
    // day label that serves as the grouping key.
    val sdfTz = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
    val sdf = SimpleDateFormat("yyyy年MM月dd日")

    // Every photo loaded so far across pages; datas is always rebuilt from this list rather than
    // edited in place.
    val originPhotos = mutableListOf<PhotosItem>()

    // Day label paired with that day's photos, in the order groupBy first meets each label while
    // walking originPhotos.
    val datas = mutableListOf<Pair<String, List<PhotosItem>>>()

    // The server's total of deleted photos, less those restored here; -1 until the first page.
    var totalCount = -1

    internal val adapter by lazy { GroupPhotosAdapter() }
    // One pool shared by all nested grids, so photo cells can be reused across day rows.
    private val itemViewPool by lazy { RecyclerView.RecycledViewPool() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hidephotos)
        initView()
    }


    // Back returns the remaining count, just like the title-bar back button.
    override fun onBackPressed() {
        finishWithData()
    }

    fun finishWithData() {
        val resultData = Intent()
        if (totalCount >= 0) resultData.putExtra("intent_count", totalCount)
        setResult(Activity.RESULT_OK, resultData)
        finish()
    }

    // Fetches one page of 50. doOnNext runs on the main thread, so the lists are never rebuilt
    // while the adapters read them. Page 1 clears originPhotos first, so a refresh replaces the
    // list; later pages append the photos not already loaded (a page asked for again after a
    // restore overlaps them). datas is regrouped from all loaded photos, so a day whose photos
    // span two pages still ends up as one group.
    internal fun loadData(page: Int) {
        ApiManager.getInstance().queryTrashPhotos(taskId, page, 50)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (page == 1) originPhotos.clear()
                    originPhotos.addAll(it.photos.filterNot { p -> originPhotos.any { it.photo_id == p.photo_id } })
                    datas.clear()
                    val group = originPhotos.groupBy {
                        // update_time is used when present, with upload_time as the fallback, so a
                        // photo with an empty update_time is grouped under the day it was
                        // uploaded.
                        sdf.format(sdfTz.parse(if (it.update_time.isNullOrEmpty()) it.upload_time else it.update_time))
                    }
                    datas.addAll(group.toList())
                }
                .subscribe({
                    // An empty first page shows the no-data view; an empty later page leaves the
                    // current list and view as they are.
                    if (it.count > 0) {
                        adapter.notifyDataSetChanged()
                        hide_nodata.visibility = View.GONE
                    } else if (page == 1) {
                        adapter.notifyDataSetChanged()
                        hide_nodata.visibility = View.VISIBLE
                    }
                    totalCount = it.count
                    hide_load.finishRefresh()
                    // If the server's count is larger than the number loaded, paging continues.
                    // For example, with a count of 120 and 100 photos loaded, load-more stays
                    // open; once all 120 are loaded, it ends with no more data.
                    if (it.count > originPhotos.size) {
                        hide_load.resetNoMoreData()
                        hide_load.finishLoadmore()
                    } else hide_load.finishLoadmoreWithNoMoreData()
                }, {
                    if (it is ApiException) showToast(it.displayMessage)
                    hide_load.finishRefresh()
                    hide_load.finishLoadmore()
                })
    }

    // Switches selection mode. Leaving it clears the selection, redraws the grids so no checkmarks
    // remain, and restores the title, which may be showing the selected count.
    internal fun changeEditable(isEditable: Boolean) {
        if (!isEditable) {
            right_tv.setText(R.string.edit)
            hide_selectall.visibility = View.GONE
            hide_post.visibility = View.GONE
            adapter.isEditable = false
            // This only updates each grid's isEdit flag and does not redraw cells; the redraw
            // below happens only when there were selected checkmarks to remove.
            adapter.notifyChildsEditable()
            if (choosenPhotos.isNotEmpty()) {
                choosenPhotos.clear()
                adapter.notifyChildsChange()
            }
            titlebar_title.setText(R.string.trash_photos)
        } else {
            right_tv.setText(R.string.cancel)
            hide_selectall.visibility = View.VISIBLE
            hide_post.visibility = View.VISIBLE
            adapter.isEditable = true
            adapter.notifyChildsEditable()
        }
    }

    private fun initView() {
        titlebar_back.setOnClickListener { finishWithData() }
        titlebar_title.text = getString(R.string.trash_photos)
        // Select-all stays hidden until selection mode is entered.
        hide_selectall.visibility = View.GONE

        // When editing is not offered, there is no edit toggle and no select-all handler, so
        // choosenPhotos stays empty and the restore button only calls changeEditable(false).
        if (isEditable) {
            right_tv.visibility = View.VISIBLE
            right_tv.setText(R.string.edit)
            right_tv.setOnClickListener {
                if (adapter.isEditable) {
                    changeEditable(false)
                } else {
                    changeEditable(true)
                }
            }

            hide_selectall.setOnClickListener {
                choosenPhotos.clear()
                // Selects every loaded photo; photos on pages not yet loaded are not included.
                choosenPhotos.addAll(originPhotos.map { it.photo_id })
                titlebar_title.text = "已选中${choosenPhotos.size}项"
                adapter.notifyChildsChange()
            }
        }

        hide_post.setText(R.string.recovery)
        hide_post.setOnClickListener {
            // With nothing selected, the button simply leaves selection mode.
            if (choosenPhotos.isNotEmpty()) {
                showConfirmDialog(this, null, getString(R.string.recovery_confirm)) {
                    val dialog = ProgressDialog.show(this, "", getString(R.string.canceling_hide))
                    ApiManager.getInstance()
                        .cancelTrashPhotos(taskId, choosenPhotos)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            dialog.dismiss()
                            // After the server accepts the request, the restored photos are
                            // removed locally instead of reloading, and datas is regrouped the
                            // same way loadData does it.
                            val filter = originPhotos.filterNot { choosenPhotos.contains(it.photo_id) }
                            totalCount -= originPhotos.size - filter.size
                            originPhotos.clear()
                            originPhotos.addAll(filter)
                            datas.clear()
                            val group = originPhotos.groupBy {
                                sdf.format(sdfTz.parse(if (it.update_time.isNullOrEmpty()) it.upload_time else it.update_time))
                            }
                            datas.addAll(group.toList())

                            // This must come after the filter, because it empties choosenPhotos,
                            // which the filter reads.
                            changeEditable(false)
                            adapter.notifyDataSetChanged()
                        }, {
                            dialog.dismiss()
                            if (it is ApiException) showToast(it.displayMessage) else showToast(R.string.update_info_failure)
                        })
                }
            } else {
                changeEditable(false)
            }
        }

        val manager = LinearLayoutManager(this)
        hide_list.layoutManager = manager
        hide_list.adapter = adapter

        hide_load.setOnRefreshListener {
            // Either path loads page 1: directly when already on page 1, otherwise through the
            // currentPage observer.
            if (currentPage == 1) {
                loadData(1)
            } else {
                currentPage = 1
            }
        }
        hide_load.setOnLoadmoreListener {
            // The assignment triggers loadData through the observer for the page holding the first
            // photo not loaded yet; after a restore that is a page already asked for.
            currentPage = originPhotos.size / 50 + 1
        }
        // Fires the refresh listener, which performs the first load of page 1.
        hide_load.autoRefresh()
    }

    inner class GroupPhotosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date = itemView.findViewById<TextView>(R.id.group_date)
        val list = itemView.findViewById<RecyclerView>(R.id.group_photos)
        /**
         * Each day row owns its grid adapter and receives its photo list on bind.
         */
        val adapter = ItemAdapter()
    }

    inner class GroupPhotosAdapter : RecyclerView.Adapter<GroupPhotosViewHolder>() {
        /**
         * Every change pushes the new mode to all grids created so far.
         */
        var isEditable by Delegates.observable(false) { _, _, _ ->
            notifyChildsEditable()
        }

        /**
         * Every holder ever created is kept, so mode changes and redraws reach all grids,
         * including ones not currently on screen.
         */
        var holders = mutableListOf<GroupPhotosViewHolder>()
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): GroupPhotosViewHolder {
            val view = LayoutInflater.from(this@TrashPhotosActivity)
                    .inflate(R.layout.group_photo_item, parent, false)
            val holder = GroupPhotosViewHolder(view)
            holder.list.layoutManager = GridLayoutManager(this@TrashPhotosActivity, 3)
            holder.list.adapter = holder.adapter
            // Uses the shared pool so grid cells move between day rows without being inflated
            // again.
            holder.list.setRecycledViewPool(itemViewPool)
            holders.add(holder)
            return holder
        }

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

        override fun getItemCount() = datas.size

        override fun onBindViewHolder(holder: GroupPhotosViewHolder, position: Int) {
            holder.date.text = datas[position].first
            // Assigning photos redraws the grid through its observer.
            holder.adapter.photos = datas[position].second
            holder.adapter.isEdit = isEditable
        }

    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val choosen = itemView.findViewById<ImageView>(R.id.livephoto_choose)
        val thumb = itemView.findViewById<SimpleDraweeView>(R.id.livephoto_img)
    }

    inner class ItemAdapter : RecyclerView.Adapter<ItemViewHolder>() {
        var isEdit = false
        /**
         * Any new list triggers a full redraw of this grid.
         */
        var photos by Delegates.observable(listOf<PhotosItem>()) { _, _, _ -> notifyDataSetChanged() }

        override fun onCreateViewHolder(parent: ViewGroup?, type: Int): ItemViewHolder {
            return ItemViewHolder(LayoutInflater.from(this@TrashPhotosActivity).inflate(R.layout.hide_item_child, parent, false))
        }

        override fun getItemCount() = photos.size

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val p = photos[position]
            // The checkmark appears only in selection mode; ids left in choosenPhotos stay hidden
            // outside it.
            holder.choosen.visibility = if (isEdit && choosenPhotos.contains(p.photo_id)) View.VISIBLE else View.GONE
            // In selection mode, a tap toggles the photo, and the checkmark's current visibility
            // decides whether it is added or removed. Outside selection mode, the tap opens a
            // full-screen pager over this row's photos.
            holder.thumb.setOnClickListener {
                if (isEdit) {
                    if (holder.choosen.visibility == View.GONE) {
                        holder.choosen.visibility = View.VISIBLE
                        if (!choosenPhotos.contains(p.photo_id)) {
                            choosenPhotos.add(p.photo_id)
                            titlebar_title.text = "已选中${choosenPhotos.size}项"
                        }
                    } else {
                        holder.choosen.visibility = View.GONE
                        if (choosenPhotos.contains(p.photo_id)) {
                            choosenPhotos.remove(p.photo_id)
                            titlebar_title.text = "已选中${choosenPhotos.size}项"
                        }
                    }
                } else {
                    val dialog = Dialog(this@TrashPhotosActivity, R.style.fullScreenDialog)
                    dialog.setContentView(R.layout.bigimage_display)

                    dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                    // Start in the middle of a virtually endless pager so it can scroll both ways
                    val startIndex = position + (Integer.MAX_VALUE - Integer.MAX_VALUE % photos.size) / 2
                    // startIndex is not always a multiple of the list size. With 5 photos and
                    // position 2, Integer.MAX_VALUE % 5 is 2, so startIndex is 1073741822 + 2 =
                    // 1073741824, and 1073741824 % 5 is 4. For that reason, pages are mapped by
                    // their offset from startIndex.
                    dialog.bigimage_display.adapter = object : PagerAdapter() {
                        // Nothing is removed here; instantiateItem detaches a reused view from its
                        // old parent instead.
                        override fun destroyItem(container: ViewGroup?, pos: Int, obj: Any?) {
                        }

                        override fun instantiateItem(container: ViewGroup, pos: Int): Any {
                            // The offset from startIndex is added to the tapped position. At
                            // startIndex this gives the position itself, and one page right gives
                            // position + 1 wrapped by the size. Adding photos.size * 10000 keeps
                            // the sum non-negative while paging left.
                            val realPosition = (position + (pos - startIndex) + photos.size * 10000) % photos.size
                            // Three layouts are reused by pos % 3. Adjacent pages always get
                            // different layouts, and an offscreen limit of 1 keeps at most three
                            // pages alive.
                            val view = when (pos % 3) {
                                0 -> dialog.bigimage_image1
                                1 -> dialog.bigimage_image2
                                else -> dialog.bigimage_image3
                            }
                            val photoView = when (pos % 3) {
                                0 -> dialog.photoview1
                                1 -> dialog.photoview2
                                else -> dialog.photoview3
                            }
                            val progress = when (pos % 3) {
                                0 -> dialog.progress1
                                1 -> dialog.progress2
                                else -> dialog.progress3
                            }
                            progress.visibility = View.VISIBLE
                            GlideApp.with(this@TrashPhotosActivity)
                                    .load(ApiManager.getInstance().generateDownloadUrl(photos[realPosition].photo_key))
                                    .listener(object : RequestListener<Drawable> {
                                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                            progress.visibility = View.GONE
                                            // Returning false lets Glide handle the image or the
                                            // failure itself; the listener only hides the spinner.
                                            return false
                                        }

                                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                            progress.visibility = View.GONE
                                            return false
                                        }
                                    })
                                    .into(photoView)

                            // A reused layout may still be attached from an earlier page, and
                            // adding it again without removing it first would fail.
                            if (view.parent != null && view.parent is ViewGroup) {
                                (view.parent as ViewGroup).removeView(view)
                            }
                            container.addView(view)

                            return view
                        }

                        override fun isViewFromObject(view: View?, obj: Any?): Boolean {
                            return view == obj;
                        }

                        override fun getCount(): Int {
                            // A single photo gives one page and no endless scrolling.
                            return if (photos.size > 1) Integer.MAX_VALUE else photos.size;
                        }
                    }
                    dialog.bigimage_display.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {

                        }

                        override fun onPageScrolled(pos: Int, positionOffset: Float, positionOffsetPixels: Int) {

                        }

                        override fun onPageSelected(pos: Int) {
                            // The tag always holds the real index of the photo on screen, and the
                            // restore button reads it.
                            dialog.bigimage_btn1.tag = (position + (pos - startIndex) + photos.size * 10000) % photos.size
                        }
                    })
                    // The pager does not report a selection when it stays on its first page
                    dialog.bigimage_btn1.tag = position
                    dialog.bigimage_display.currentItem = startIndex
                    // Keeps the live pages within the three reusable layouts.
                    dialog.bigimage_display.offscreenPageLimit = 1

                    if (isEditable) {
                        dialog.bigimage_back.setOnClickListener {
                            dialog.dismiss()
                        }
                        dialog.bigimage_btn1.text = this@TrashPhotosActivity.getString(R.string.recovery)
                        dialog.bigimage_btn1.setOnClickListener {
                            showConfirmDialog(this@TrashPhotosActivity, null, getString(R.string.recovery_confirm)) {
                                val progressDialog = ProgressDialog.show(this@TrashPhotosActivity, "", getString(R.string.canceling_hide))
                                // Restores only the photo on screen, looked up in this row's list
                                // by the index stored in the tag.
                                ApiManager.getInstance()
                                        .cancelTrashPhotos(taskId, listOf(photos[dialog.bigimage_btn1.tag as Int].photo_id))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({
                                            progressDialog.dismiss()
                                            // The photo is removed locally, then the day groups
                                            // are rebuilt, selection mode is left, the outer list
                                            // is redrawn, and the viewer is closed.
                                            val filter = originPhotos.filterNot { it.photo_id == photos[dialog.bigimage_btn1.tag as Int].photo_id }
                                            totalCount -= originPhotos.size - filter.size
                                            originPhotos.clear()
                                            originPhotos.addAll(filter)
                                            datas.clear()
                                            val group = originPhotos.groupBy {
                                                sdf.format(sdfTz.parse(if (it.update_time.isNullOrEmpty()) it.upload_time else it.update_time))
                                            }
                                            datas.addAll(group.toList())
                                            changeEditable(false)
                                            this@TrashPhotosActivity.adapter.notifyDataSetChanged()
                                            dialog.dismiss()
                                        }, {
                                            progressDialog.dismiss()
                                            if (it is ApiException) showToast(it.displayMessage) else showToast(R.string.update_info_failure)
                                        })
                            }
                        }
                    } else {
                        dialog.bigimage_btn1.visibility = View.GONE
                    }
                    // The viewer's other two buttons have no use here.
                    dialog.bigimage_btn2.visibility = View.GONE
                    dialog.bigimage_btn3.visibility = View.GONE

                    dialog.show()
                }
            }

            // The thumbnail is set on every bind, whatever the mode.
            val thumbUrl = ApiManager.getInstance().generateThumbnailUrl(p.photo_key)
            holder.thumb.setImageURI(thumbUrl)
        }

    }
}
