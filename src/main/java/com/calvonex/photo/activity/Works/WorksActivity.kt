/*
 * Shows a paged list of the user's works from the server, with pull-to-refresh, load-more and an
 * empty state. Setup wires the views, and autoRefresh fires the refresh listener. That listener
 * sets currentPage to 1, and the observable delegate on currentPage then calls loadData. loadData
 * fetches the page off the main thread and applies the result on the main thread to the shared
 * works list. The inner adapter renders that same list.
 */
package com.calvonex.photo.activity.Works

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.model.WorkBean
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.le

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.TimeZone

import kotlin.properties.Delegates

class WorksActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_production)
        initView()
        initData()
    }

    private fun initData() {
    }

    // Coming back (from a new or opened work) reloads the list, so a new work shows up.
    override fun onRestart() {
        super.onRestart()
        findViewById<SmartRefreshLayout>(R.id.works_load).autoRefresh()
    }

    // Changing the page loads that page
    var currentPage: Int by Delegates.observable(0) { _, _, page ->
        loadData(page)
    }
    // The last page that loaded; a failed page is not counted, so load-more asks for it again.
    private var loadedPage = 0

    /**
     * Runs the request on the io scheduler and handles the result on the main thread, so the views
     * and the works list are only touched from the UI thread.
     */
    fun loadData(page: Int) {
        ApiManager.getInstance()
                .getWorks(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it.count == 0) {
                                // The server's count decides between the empty placeholder and the
                                // list.
                                findViewById<View>(R.id.works_empty).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.works_list).visibility = View.GONE
                            } else {
                                findViewById<View>(R.id.works_empty).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.works_list).visibility = View.VISIBLE
                            }
                            // Page 1 replaces the list so a refresh starts over. Any other page is
                            // appended to what is already loaded.
                            if (page == 1) works.clear()
                            works.addAll(it.works)
                            loadedPage = page
                            adapter.notifyDataSetChanged()
                            // The refresh indicator is stopped after every page, including
                            // load-more pages.
                            findViewById<SmartRefreshLayout>(R.id.works_load).finishRefresh()
                            // Compares the server's total with how many items are held. For
                            // example, with a count of 25, after a first page of 10 items
                            // load-more stays on; once all 25 are held it is switched off.
                            if (it.count > works.size) {
                                findViewById<SmartRefreshLayout>(R.id.works_load).finishLoadMore()
                                findViewById<SmartRefreshLayout>(R.id.works_load).setEnableLoadMore(true)
                            } else {
                                findViewById<SmartRefreshLayout>(R.id.works_load).finishLoadMore()
                                findViewById<SmartRefreshLayout>(R.id.works_load).setEnableLoadMore(false)
                            }
                        },
                        {
                            // Failures are only passed to le with the error, and the indicators stop.
                            le(it)
                            findViewById<SmartRefreshLayout>(R.id.works_load).finishRefresh()
                            findViewById<SmartRefreshLayout>(R.id.works_load).finishLoadMore()
                        }
                )
    }

    private fun initView() {
        findViewById<ImageButton>(R.id.titlebar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.titlebar_title).setText(R.string.production_title)

        findViewById<ImageView>(R.id.empty_icon).setImageResource(R.drawable.production_empty)
        findViewById<TextView>(R.id.empty_text).setText(R.string.production_empty)

        findViewById<RecyclerView>(R.id.works_list).layoutManager = LinearLayoutManager(this@WorksActivity)
        findViewById<RecyclerView>(R.id.works_list).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.works_load).setOnRefreshListener {
            // If the page is not already 1, assigning it lets the observable delegate load page 1.
            // Otherwise page 1 is loaded directly.
            if (currentPage != 1) {
                currentPage = 1
            } else {
                loadData(1)
            }
        }

        findViewById<SmartRefreshLayout>(R.id.works_load).setOnLoadMoreListener {
            // Setting the page after the last one loaded makes the observable delegate load it.
            currentPage = loadedPage + 1
        }
        // Starts the first load. currentPage begins at 0, so the refresh listener sets it to 1.
        findViewById<SmartRefreshLayout>(R.id.works_load).autoRefresh()

        findViewById<Button>(R.id.works_new).setOnClickListener {
            NewWorkActivity.launch(this)
        }
    }

    /**
     * Shared by loadData, which fills it, and the adapter, which reads it.
     */
    val works = mutableListOf<WorkBean>()

    private val adapter: WorksAdapter by lazy { WorksAdapter() }

    inner class WorksViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover = view.findViewById<SimpleDraweeView>(R.id.workitem_thumb)
        val visit = view.findViewById<TextView>(R.id.workitem_visit)
        val title = view.findViewById<TextView>(R.id.workitem_title)
        val time = view.findViewById<TextView>(R.id.workitem_time)
    }

    inner class WorksAdapter : RecyclerView.Adapter<WorksViewHolder>() {
        /**
         * Parses the server's create_time as a UTC timestamp with literal T and Z.
         */
        val sdf_tz = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        /**
         * Formats the date in the device's default zone, so a time late in the UTC day can show
         * the next day's date in zones ahead of UTC.
         */
        val sdf = SimpleDateFormat("yyyy-MM-dd")

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): WorksViewHolder {
            val view = LayoutInflater.from(this@WorksActivity).inflate(R.layout.works_item, parent, false)
            return WorksViewHolder(view)
        }

        override fun getItemCount(): Int {
            return works.size
        }

        override fun onBindViewHolder(holder: WorksViewHolder, position: Int) {
            holder.cover.setImageURI(ApiManager.getInstance().generateLargeUrl(works[position].cover_photo_key))
            holder.visit.setText("" + works[position].visit_count)
            holder.title.setText(works[position].title)
            holder.time.setText("" + sdf.format(sdf_tz.parse(works[position].create_time)))
            // The click opens the detail screen for the work at the position captured when this
            // row was bound.
            holder.cover.setOnClickListener {
                WorkDetailActivity.launch(this@WorksActivity, works[position].work_id)
            }
        }
    }

    companion object {
        /**
         * Starts this screen from any context with no extras.
         */
        fun launch(ctx: Context) {
            ctx.startActivity(Intent(ctx, WorksActivity::class.java))
        }
    }
}
