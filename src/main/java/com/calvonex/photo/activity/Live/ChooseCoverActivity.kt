/*
 * Lets the user pick one of a task's uploaded photos as a cover and hands that photo's key back to
 * the calling activity. A caller starts it through launch with a task id, and the pull-to-refresh
 * layout's auto refresh then triggers the first page load. Pages are fetched on an IO thread and
 * merged on the main thread into the shared photos list, which the grid adapter reads directly.
 * Tapping a thumbnail returns that photo's key as the result and closes the screen.
 */
package com.calvonex.photo.activity.Live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.model.PhotosItem
import com.calvonex.photo.network.ApiException
import com.calvonex.photo.network.ApiManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlin.properties.Delegates

class ChooseCoverActivity : BaseActivity() {

    /**
     * Read on first use, so it is only available once the activity has its intent; launch supplies
     * it under this same key.
     */
    val taskId : String by lazy { intent.getStringExtra("intent_taskId") }
    /**
     * Holds every photo loaded so far across pages; loadData clears it for page 1 and appends
     * later pages, and the adapter indexes straight into it.
     */
    val photos : MutableList<PhotosItem> = ArrayList()
    private val adapter : PhotoAdapter by lazy { PhotoAdapter() }
    inner class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumb: SimpleDraweeView = itemView.findViewById(R.id.photo_thumb)
    }
    inner class PhotoAdapter : RecyclerView.Adapter<PhotoViewHolder>() {

        override fun getItemCount() = photos.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
            return PhotoViewHolder(LayoutInflater.from(this@ChooseCoverActivity).inflate(R.layout.photo_item, parent,false))
        }
        override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
            holder.thumb.setImageURI(ApiManager.getInstance().generateThumbnailUrl(photos[position].photo_key))
            // The tap returns the key under intent_photokey with RESULT_OK, so the caller's
            // onActivityResult receives the chosen photo.
            holder.thumb.setOnClickListener {
                val intent = Intent()
                intent.putExtra("intent_photokey",photos[position].photo_key)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }
    // Setting a new page loads it
    var currentPage: Int by Delegates.observable(1) { prop, old, new ->
        loadData(new)
    }
    // The last page that loaded; a failed page is not counted, so load-more asks for it again.
    private var loadedPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choosecover)
        initView()
    }

    private fun initView(){
        findViewById<ImageButton>(R.id.titlebar_back).setOnClickListener {finish()}
        findViewById<TextView>(R.id.titlebar_title).setText(R.string.uploaded_photo)

        // Shows four thumbnails per row.
        findViewById<RecyclerView>(R.id.choosecover_list).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.choosecover_list).adapter = adapter

        findViewById<SmartRefreshLayout>(R.id.choosecover_load).setOnRefreshListener {
            // Delegates.observable fires on every assignment, so a refresh already on page 1 loads
            // page 1 directly, while from a later page resetting to 1 makes the observer do the
            // load.
            if(currentPage == 1)
                loadData(1)
            else
                currentPage = 1
        }
        findViewById<SmartRefreshLayout>(R.id.choosecover_load).setOnLoadmoreListener {
            // Setting the page after the last one loaded fires the observer; for example, with page
            // 2 loaded this loads page 3 and appends it to the list.
            currentPage = loadedPage + 1
        }
        // Fires the refresh listener above, which makes the first request when the screen opens.
        findViewById<SmartRefreshLayout>(R.id.choosecover_load).autoRefresh()
    }

    fun loadData(page : Int){
        ApiManager.getInstance().queryTaskPhotos(taskId,page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Page 1 replaces the list, while later pages add to it.
                    if(page == 1)
                        photos.clear()
                    loadedPage = page
                    // The empty notice shows only when the first page reports a total count of
                    // zero.
                    findViewById<TextView>(R.id.choosecover_nodata).visibility = if(page == 1 && it.count == 0) View.VISIBLE else View.GONE
                   findViewById<SmartRefreshLayout>(R.id.choosecover_load).finishRefresh()
                    if(!it.photos.isEmpty()) {
                        photos.addAll(it.photos)
                        adapter.notifyDataSetChanged()
                    }
                    // count is the server's total, so with 50 in total and 40 loaded, more pages
                    // remain; at 50 of 50, load-more is switched off until a refresh resets it.
                    if (it.count > photos.size)
                    {
                        findViewById<SmartRefreshLayout>(R.id.choosecover_load).resetNoMoreData()
                        findViewById<SmartRefreshLayout>(R.id.choosecover_load).finishLoadmore()
                    }
                    else
                        findViewById<SmartRefreshLayout>(R.id.choosecover_load).finishLoadmoreWithNoMoreData()
                }, {
                    // A failed page only stops the spinners; the photos loaded so far stay.
                    if (it is ApiException) showToast(it.displayMessage)
                    findViewById<SmartRefreshLayout>(R.id.choosecover_load).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.choosecover_load).finishLoadmore()
                })
    }

    companion object {
        fun launch(ctx: Activity, taskId: String) {
            val intent = Intent(ctx, ChooseCoverActivity::class.java)
            intent.putExtra("intent_taskId", taskId)
            // The chosen key comes back in the caller's onActivityResult under request code 261.
            ctx.startActivityForResult(intent, 261)
        }
    }
}
