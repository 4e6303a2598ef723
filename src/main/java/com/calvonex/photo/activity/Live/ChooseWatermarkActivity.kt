/*
 * Lets the user pick a watermark for a task, drag and resize it over a photo area, and hand the
 * chosen placement back to the caller. onCreate inflates the layout, wires the touch handlers and
 * fetches the watermark list. The list starts with one locally built default entry, which the
 * server's default entry replaces when one exists. Choosing a grid item sets currentPos, and its
 * observer loads that watermark's image and places and sizes wm_container to match. Dragging
 * wm_img moves the container and dragging wm_scale resizes it, each only while the result stays
 * inside wm_layout. Finish posts the geometry, opacity and key, then returns them as a Watermark
 * extra with RESULT_OK.
 */
package com.calvonex.photo.activity.Live

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.RectF
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.activity.WatermarkManageActivity
import com.calvonex.photo.app.AccountManager
import com.calvonex.photo.model.Watermark
import com.calvonex.photo.model.WatermarkBean
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.ld
import com.calvonex.photo.utils.le
import com.calvonex.photographer.ptp.ViewWrapper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URL

import kotlin.properties.Delegates

class ChooseWatermarkActivity : BaseActivity() {

    // 更改了大小或位置
    var isChanged = false


    companion object {
        /**
         * Starts this screen for a result with request code 265. The task id travels under
         * intent_taskId, which taskId reads back.
         */
        fun launch(context: Activity, taskId: String) {
            val intent = Intent(context, ChooseWatermarkActivity::class.java)
            intent.putExtra("intent_taskId", taskId)
            context.startActivityForResult(intent, 265)
        }
    }


    /**
     * Read lazily from the launching intent. It is first needed when finish is pressed, to post
     * the new watermark for this task.
     */
    val taskId by lazy {
        intent.getStringExtra("intent_taskId")
    }

    // 默认水印的key
    val default_wm_key = "FnyyDBAdETfd2f0AZT8zb-kZPbNP"
    /**
     * Measured on first read and cached from then on. That first read happens in animScaleWm
     * during a touch, so it comes after layout.
     */
    val wmLayoutHeight by lazy { findViewById<RelativeLayout>(R.id.wm_layout).height.toFloat() }

    // 当前水印位置 $wms 的index
    var currentPos by Delegates.observable(0) { prop, old, new ->
        setWmAndPosition(wms[new])
    }

    // 数据集合
    val wms: MutableList<WatermarkBean> by lazy {
        // 填充默认水印数据
        val sysUserId = AccountManager.getInstance(this).currentUserInfo.sys_user_id
        // wms is first read when the adapter is built in initView, during onCreate. These
        // positions and sizes are therefore read from the views before their first layout pass,
        // each with 100 added.
        val left = 100 + findViewById<RelativeLayout>(R.id.wm_container).x + findViewById<ImageView>(R.id.wm_img).x
        val top = 100 + findViewById<RelativeLayout>(R.id.wm_container).y + findViewById<ImageView>(R.id.wm_img).y
        val right = 100f + findViewById<ImageView>(R.id.wm_img).width
        val bottom = 100f + findViewById<ImageView>(R.id.wm_img).height
        val photoWidth = findViewById<RelativeLayout>(R.id.wm_layout).width.toFloat()
        val photoHeight = findViewById<RelativeLayout>(R.id.wm_layout).height.toFloat()

        // The list always holds at least this entry, so wms[0] and the reset to currentPos 0
        // always have an item to refer to.
        mutableListOf(WatermarkBean(
                "",
                sysUserId,
                left,
                top,
                right,
                bottom,
                default_wm_key,
                photoWidth,
                photoHeight,
                1,
                0f,
                ""))
    }




    /**
     * Clicking a grid item assigns the chosen index to currentPos, and its observer then applies
     * that watermark.
     */
    private val adapter: WMItemAdapter by lazy { WMItemAdapter(this, wms, { currentPos = it }) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView, because every findViewById there needs the inflated layout.
        setContentView(R.layout.activity_choosewatermark)
        initView()
    }


    private fun initView() {
        findViewById<ImageButton>(R.id.titlebar_back).setOnClickListener { finish() }

        val titleView = findViewById<TextView>(R.id.titlebar_title)
        titleView.text = getString(R.string.change_watermark)

        findViewById<TextView>(R.id.wm_finish).setOnClickListener {
            val dialog = ProgressDialog.show(this@ChooseWatermarkActivity, "", getString(R.string.changeing_task_wm))
            // The image's position is its offset inside wm_container plus the container's own
            // position. Opacity and key come from the currently selected entry.
            ApiManager.getInstance().changeTaskWatermark(taskId,
                    findViewById<RelativeLayout>(R.id.wm_container).x + findViewById<ImageView>(R.id.wm_img).x,
                    findViewById<RelativeLayout>(R.id.wm_container).y + findViewById<ImageView>(R.id.wm_img).y,
                    findViewById<ImageView>(R.id.wm_img).width.toFloat(),
                    findViewById<ImageView>(R.id.wm_img).height.toFloat(),
                    findViewById<RelativeLayout>(R.id.wm_layout).width.toFloat(),
                    findViewById<RelativeLayout>(R.id.wm_layout).height,
                    wms[currentPos].opacity,
                    wms[currentPos].key)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // On success, the values just posted are read again from the views and
                        // returned to the caller as a Watermark extra, then the screen closes.
                        dialog.dismiss()
                        val intent = Intent()
                        val w = Watermark()
                        w.key = wms[currentPos].key
                        w.x = findViewById<RelativeLayout>(R.id.wm_container).x + findViewById<ImageView>(R.id.wm_img).x
                        w.y = findViewById<RelativeLayout>(R.id.wm_container).y + findViewById<ImageView>(R.id.wm_img).y
                        w.width = findViewById<ImageView>(R.id.wm_img).width.toFloat()
                        w.height = findViewById<ImageView>(R.id.wm_img).height.toFloat()
                        w.photo_width = findViewById<RelativeLayout>(R.id.wm_layout).width.toFloat()
                        w.photo_height = findViewById<RelativeLayout>(R.id.wm_layout).height.toFloat()
                        w.opacity = wms[currentPos].opacity
                        intent.putExtra("watermark", w)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }, {
                        // On failure the screen stays open and the error is only logged, so the
                        // user can press finish again.
                        dialog.dismiss()
                        le(it.message ?: "error")
                    })
        }


        // Grid of five columns. The adapter puts the add tile first and the watermarks after it.
        findViewById<RecyclerView>(R.id.wm_list).layoutManager = GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.wm_list).adapter = adapter

        // 删除水印
        findViewById<ImageView>(R.id.wm_delete).setOnClickListener {
            // Returns to the default entry at index 0. Delegates.observable runs its callback on
            // every assignment, so this re-applies the default even when it is already selected.
            currentPos = 0
        }

        // Resize handle. Each move turns the finger position into a new container width and
        // height.
        findViewById<ImageView>(R.id.wm_scale).setOnTouchListener { _, event ->
            if (!isChanged) isChanged = true
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    val scalePoint = intArrayOf(0, 0)
                    // 获取缩放按钮的位置 withindow
                    findViewById<ImageView>(R.id.wm_scale).getLocationInWindow(scalePoint)
                    val containerPoint = intArrayOf(0, 0)
                    findViewById<RelativeLayout>(R.id.wm_container).getLocationInWindow(containerPoint)
                    // The raw finger position minus the container's window position gives the new
                    // size, floored at 0. Example: container at window x 200 and finger at rawX
                    // 350 give a width of 150.
                    animScaleWm(Math.max((event.rawX - containerPoint[0]).toInt(), 0), Math.max((event.rawY - containerPoint[1]).toInt(), 0))
                }
            }
            // Returning true consumes the DOWN event, so the MOVE events keep coming to this
            // listener.
            true
        }

        // These hold the container-to-finger offset. They are shared by the DOWN and MOVE branches
        // of the drag listener below.
        var dX = 0f
        var dY = 0f
        findViewById<ImageView>(R.id.wm_img).setOnTouchListener { _, event ->
            if (!isChanged) isChanged = true
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Records how far the container sits from the finger, so the container moves
                    // with the finger rather than jumping under it. Example: container x 40 and
                    // rawX 300 give dX -260; a move to rawX 320 puts the container at 60.
                    dX = findViewById<RelativeLayout>(R.id.wm_container).x - event.rawX
                    dY = findViewById<RelativeLayout>(R.id.wm_container).y - event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    // The drag is applied only if the image's rectangle at the proposed spot lies
                    // inside wm_layout. The rectangle is shifted by half the scale handle's size,
                    // because the image sits inset inside the container.
                    val bigRect = RectF(0f, 0f,
                            findViewById<RelativeLayout>(R.id.wm_layout).width.toFloat(),
                            findViewById<RelativeLayout>(R.id.wm_layout).height.toFloat())
                    val smaRect = RectF(
                            event.rawX + dX + findViewById<ImageView>(R.id.wm_scale).width / 2,
                            event.rawY + dY + findViewById<ImageView>(R.id.wm_scale).height / 2,
                            event.rawX + dX + findViewById<ImageView>(R.id.wm_scale).width / 2 + findViewById<ImageView>(R.id.wm_img).width,
                            event.rawY + dY + findViewById<ImageView>(R.id.wm_scale).height / 2 + findViewById<ImageView>(R.id.wm_img).height)
                    ld("bigRect: $bigRect")
                    ld("smaRect: $smaRect")
                    if (bigRect.contains(smaRect)) {
                        // A zero-duration animation places the container at once, with no visible
                        // easing.
                        findViewById<RelativeLayout>(R.id.wm_container)
                                .animate()
                                .x(event.rawX + dX)
                                .y(event.rawY + dY)
                                .setDuration(0)
                                .start()
                    }
                }
            }
            true
        }

        loadData()
    }


    /**
     * Shows a progress dialog while the watermark list is fetched off the main thread.
     */
    private fun loadData() {
        val dialog = ProgressDialog.show(this, "", getString(R.string.loading_watermarks))
        ApiManager.getInstance()
                .watermarks
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dialog.dismiss()
                    // If the server marks an entry with is_default 1, the first such entry
                    // replaces the local default at index 0. Entries with is_default 0 are
                    // appended after it, and any other value is dropped.
                    if (it.map { it.is_default }.contains(1)) {
                        wms[0] = it.filter { it.is_default == 1 }[0]
                    }
                    wms.addAll(it.filter { it.is_default == 0 })
                    adapter.notifyDataSetChanged()
                    dialog.dismiss()
                    // Applied directly rather than through currentPos, which stays at 0 and so
                    // already points at this entry.
                    setWmAndPosition(wms[0])
                }, {
                    dialog.dismiss()
                    le(it.message ?: "error")
                })
    }


    /**
     * The bitmap is downloaded on an io thread and set on the main thread. The geometry below is
     * applied at once, without waiting for the image.
     */
    fun setWmAndPosition(wm: WatermarkBean) {

        Observable.fromCallable {

            val newurl = URL(ApiManager.getInstance().generateLargeUrl(wm.key))
            BitmapFactory.decodeStream(newurl.openConnection().getInputStream())
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    findViewById<ImageView>(R.id.wm_img).setImageBitmap(it)
                }, {
                    // An unreadable image (null bitmap) or a failed download only leaves the
                    // previous image in place.
                    le(it.message ?: "error")
                })

        val wrapper = ViewWrapper(findViewById<RelativeLayout>(R.id.wm_container))
        // The container is made larger than the watermark by the scale handle's size, leaving room
        // for the handles around the image.
        wrapper.width = (wm.width + findViewById<ImageView>(R.id.wm_scale).width).toInt()
        wrapper.height = (wm.height + findViewById<ImageView>(R.id.wm_scale).height).toInt()
        // Moves the container back by half the delete button's size, so the image lands at wm.x
        // and wm.y. Example: wm.x 120 with a 40-wide delete button gives a container x of 100.
        findViewById<RelativeLayout>(R.id.wm_container).x = wm.x - findViewById<ImageView>(R.id.wm_delete).width / 2
        findViewById<RelativeLayout>(R.id.wm_container).y = wm.y - findViewById<ImageView>(R.id.wm_delete).height / 2

    }


    /**
     * wid and height are the requested container size from the resize handle. The size is applied
     * only if the image's resulting rectangle fits within wm_layout's width and its cached height.
     */
    fun animScaleWm(wid: Int, height: Int) {
        // 相对位置
        val bigRect = RectF(0f, 0f,
                findViewById<RelativeLayout>(R.id.wm_layout).width.toFloat(),
                wmLayoutHeight)
        // The left and top edges come from wm_img's offset inside the container. The right and
        // bottom edges come from the container's position plus the new size, less half the handle.
        val smaRect = RectF(
                findViewById<ImageView>(R.id.wm_img).x,
                findViewById<ImageView>(R.id.wm_img).y,
                wid + findViewById<RelativeLayout>(R.id.wm_container).x - findViewById<ImageView>(R.id.wm_scale).width / 2,
                height + findViewById<RelativeLayout>(R.id.wm_container).y - findViewById<ImageView>(R.id.wm_scale).height / 2
        )
        ld("bigRect: $bigRect")
        ld("smaRect: $smaRect")
        if (bigRect.contains(smaRect)) {
            if (!isChanged) isChanged = true
            val pvhWidth = PropertyValuesHolder.ofInt("width", wid)
            val pvhHeight = PropertyValuesHolder.ofInt("height", height)
            // A zero-duration animator sets the width and height through ViewWrapper, so the new
            // size shows immediately.
            val ani = ObjectAnimator.ofPropertyValuesHolder(ViewWrapper(findViewById<RelativeLayout>(R.id.wm_container)), pvhWidth, pvhHeight)
            ani.duration = 0
            ani.start()
        }
    }


    private class WMItemViewHoder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val add = itemView.findViewById<TextView>(R.id.wm_item_add)
        val thumb = itemView.findViewById<SimpleDraweeView>(R.id.wm_item_thumb)
        val bg = itemView.findViewById<RelativeLayout>(R.id.wm_item_bg)

        /**
         * The thumbnail URL last loaded into this holder, so a rebind with the same URL skips
         * reloading the image.
         */
        var url = ""
    }


    /**
     * Adapter position 0 is the add tile, and position n shows datas[n - 1]; that is why the count
     * is one more than the list size.
     */
    private class WMItemAdapter(val ctx: ChooseWatermarkActivity,
                                val datas: List<WatermarkBean>,
                                val clickListener: (Int) -> Unit) : RecyclerView.Adapter<WMItemViewHoder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WMItemViewHoder {
            return WMItemViewHoder(LayoutInflater.from(ctx).inflate(R.layout.wm_item, parent, false))
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        override fun getItemCount(): Int = datas.size + 1

        override fun onBindViewHolder(holder: WMItemViewHoder, position: Int) {
            if (position == 0) {
                holder.add.visibility = View.VISIBLE
                holder.thumb.visibility = View.INVISIBLE
                // The add tile opens WatermarkManageActivity, passing true.
                holder.add.setOnClickListener { WatermarkManageActivity.launch(ctx, true) }
            } else {
                holder.add.visibility = View.GONE
                holder.thumb.visibility = View.VISIBLE
                val url = ApiManager.getInstance().generateThumbnailUrl(datas[position - 1].key)
                // The image and its grey filter are set only when the URL differs from the one
                // this holder last showed.
                if (url != holder.url) {
                    holder.thumb.setImageURI(url, ctx)
                    holder.url = url

                    // 添加颜色滤镜
                    holder.thumb.setColorFilter(ctx.resources.getColor(R.color.text_99), PorterDuff.Mode.SRC_ATOP)
                }
                holder.thumb.setOnClickListener {
                    // Maps the adapter position back to the data index. The full refresh that
                    // follows moves the highlight to the new choice.
                    clickListener(position - 1)
                    notifyDataSetChanged()
                }

                // A red outline marks the selected watermark, and every other tile gets the white
                // background.
                if (ctx.currentPos == position - 1) {
                    holder.bg.setBackgroundResource(R.drawable.red_stroke)
                } else {
                    holder.bg.setBackgroundResource(R.drawable.white_rec_bg)
                }
            }
        }

    }


}
