/*
 * Shows one work in detail. launch passes the work id in an intent extra, and onCreate inflates
 * the layout and calls initData. initData fetches the work on an IO thread while a progress dialog
 * is shown, then hands the result to initView on the main thread. initView fills the header views,
 * formats the creation time and binds the work's contents to a reorderable photo list. The author
 * name and picture always come from the signed-in account, not from the work.
 */
package com.calvonex.photo.activity.Works

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.app.AccountManager
import com.calvonex.photo.fragment.ShareWorkFragment
import com.calvonex.photo.model.WorkBean
import com.calvonex.photo.model.WorkContent
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.GlideApp
import com.calvonex.photo.widget.ReorderRecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.TimeZone

class WorkDetailActivity : BaseActivity() {
    /**
     * Read on first use, in initData after onCreate, so the intent is already set; the key must
     * match the one launch writes.
     */
    val workId by lazy {
        intent.getStringExtra("intent_work")
    }


    inner class WorkPhotoAdapter(val datas: MutableList<WorkContent>) : ReorderRecyclerView.ReorderAdapter<WorkPhotoViewHolder>() {
        override fun getItemCount(): Int {
            return datas.size
        }

        /**
         * Reorders only this adapter's list, which initView builds as a copy of the work's
         * contents, so the WorkBean keeps its original order.
         */
        override fun swapElements(fromIndex: Int, toIndex: Int) {
            Collections.swap(datas, fromIndex, toIndex)
        }

        override fun onBindViewHolder(holder: WorkPhotoViewHolder, position: Int) {
            holder.image.setImageURI(ApiManager.getInstance().generateLargeUrl(datas[position].photo_key))

            // A null or empty caption hides the caption view; the explicit VISIBLE in the other
            // branch is needed because a recycled holder may have been hidden for an earlier item.
            if (datas[position].content.isNullOrEmpty()) {
                holder.descrip.visibility = View.GONE
            } else {
                holder.descrip.visibility = View.VISIBLE
                holder.descrip.text = datas[position].content
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): WorkPhotoViewHolder {
            // Inflating with the parent but attach set to false gives the item the parent's layout
            // params while RecyclerView does the attaching itself.
            val view: View = LayoutInflater.from(this@WorkDetailActivity).inflate(R.layout.work_photo_item, parent, false)
            return WorkPhotoViewHolder(view)
        }

    }


    inner class WorkPhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: SimpleDraweeView = view.findViewById(R.id.photo_thumb)
        val descrip: TextView = view.findViewById(R.id.photo_descrip)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_workdetail)
        initData()
    }

    private fun initData() {
        // The dialog has an empty title and is dismissed on both success and error; on error
        // nothing else runs, so the views stay as inflated.
        val pb = ProgressDialog.show(this@WorkDetailActivity, "", getString(R.string.geting_workdetail))
        ApiManager.getInstance().getWorkDetail(workId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ work ->
                    pb.dismiss()
                    initView(work)

                }, { error ->
                    pb.dismiss()
                })
    }

    /**
     * Runs once per successful fetch; the click listeners are attached here, so the back and more
     * buttons do nothing until the work has loaded.
     */
    private fun initView(work: WorkBean) {
        findViewById<ImageButton>(R.id.work_back).setOnClickListener({ finish() })
        findViewById<ImageButton>(R.id.work_more).setOnClickListener({ v ->
            ShareWorkFragment().show(supportFragmentManager, "shareWorkFragment")
        })

        GlideApp.with(this)
                .load(ApiManager.getInstance().generateLargeUrl(work.cover_photo_key))
                .into(findViewById<ImageView>(R.id.work_cover))
        findViewById<TextView>(R.id.work_title).text = work.title
        findViewById<TextView>(R.id.work_visit).text = "${work.visit_count}"
        findViewById<SimpleDraweeView>(R.id.work_profile).setImageURI(AccountManager.getInstance(this).getCurrentUserInfo().icon_photo_url)
        findViewById<TextView>(R.id.work_name).text = AccountManager.getInstance(this).getCurrentUserInfo().nick_name

        // The server time is parsed as UTC with milliseconds and a literal Z, then printed as
        // year-month-day in the device's default zone, so the shown day can differ from the UTC
        // day near midnight.
        var sdf_tz = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        sdf_tz.timeZone = TimeZone.getTimeZone("UTC")
        var sdf = SimpleDateFormat("yyyy-MM-dd")
        findViewById<TextView>(R.id.work_time).text = "/" + sdf.format(sdf_tz.parse(work.create_time))
        findViewById<TextView>(R.id.work_descrip).text = work.description
        findViewById<RecyclerView>(R.id.work_photos).layoutManager = LinearLayoutManager(this@WorkDetailActivity)
        var adapter = WorkPhotoAdapter(work.contents.toMutableList())
        adapter.setHasStableIds(true)
        findViewById<RecyclerView>(R.id.work_photos).adapter = adapter
    }

    companion object {

        /**
         * Entry point for other screens; the extra key written here is the one workId reads.
         */
        fun launch(ctx: Context, workId: String) {
            var intent = Intent(ctx, WorkDetailActivity::class.java)
            intent.putExtra("intent_work", workId)
            ctx.startActivity(intent)

        }
    }
}
