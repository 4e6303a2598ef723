/*
 * Shows a list of camera images as RecyclerView rows and lets the user send them for upload,
 * cancel an upload, or open them full screen. Each row's thumbnail comes from the data service's
 * bitmap cache, or is fetched from the camera and then cached. The row's status picks its buttons
 * and click handlers, and status 0, 1 and 3 change shared state in the hosting activity and its
 * data service. The activity's other adapters, handle lists and uploading list are part of that
 * shared state. Tapping a row opens a full-screen dialog with a looping ViewPager over a snapshot
 * of the list, which loads full images from the camera on demand.
 */
package com.calvonex.photo.adapter

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.calvonex.photo.R
import com.calvonex.photo.activity.Live.TaskExecActivity
import com.calvonex.photo.app.AccountManager
import com.calvonex.photo.db.DBManager
import com.calvonex.photo.model.Image
import com.calvonex.photo.utils.GlideApp
import com.calvonex.photo.utils.parseSize
import com.calvonex.photographer.ptp.Camera
import com.calvonex.photographer.ptp.model.ObjectInfo
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import uk.co.senab.photoview.PhotoView
import java.nio.ByteBuffer

/**
 * Binds rows in reverse key order, so the last key in the SparseArray is shown at position 0.
 */
class ImageListAdapter : RecyclerView.Adapter<ImageListViewHolder> {
    val ctx: TaskExecActivity
    /**
     * Keyed by image handle, since rows are looked up and removed by handle. The activity and data
     * service share this array, and the click handlers below change it.
     */
    val datas: SparseArray<Image>

    constructor(ctx: TaskExecActivity, datas: SparseArray<Image>) : super() {
        this.ctx = ctx
        this.datas = datas
    }

    override fun onBindViewHolder(holder: ImageListViewHolder, position: Int) {
        // Reverses the index: with 5 items, position 0 reads keyAt(4) and position 4 reads
        // keyAt(0).
        val img = datas[datas.keyAt(itemCount - position - 1)]
        // Records which image this recycled holder now shows, so async callbacks for an earlier
        // image can be ignored.
        holder.handle = img.handle
        holder.add.isEnabled = img.status == 3 || img.status == 0
        holder.delete.isEnabled = img.status == 2 || img.status == 1
        holder.progressbar.progress = img.percent

        // Uses the cached bitmap when there is one, which skips a camera round trip.
        if (ctx.dataService?.bitmapCache?.get(img.handle) != null) {
            GlideApp
                    .with(ctx)
                    .load(ctx.dataService?.bitmapCache?.get(img.handle))
                    .transforms(CenterCrop(), RoundedCorners(8))
                    .into(holder.thumb)
        } else {
            // Clears the old thumbnail at once so a recycled row does not show another image while
            // the camera fetch runs.
            holder.thumb.setImageResource(R.color.cc)
            // The result is cached even when the row has moved on, so a later bind gets a cache
            // hit.
            ctx.dataService?.camera?.retrieveImageInfo({ objectHandle, objectInfo, bitmap ->
                if (bitmap != null) ctx.dataService?.bitmapCache?.put(img.handle, bitmap)
                // Draws only if the holder still shows the handle the camera answered for.
                // Otherwise a scrolled-away row would get the wrong picture.
                if(holder.handle==objectHandle){
                // post queues the Glide load on the view's UI thread.
                holder.thumb.post {
                    GlideApp
                            .with(ctx)
                            .load(bitmap)
                            .transforms(CenterCrop(), RoundedCorners(8))
                            .into(holder.thumb)
                }}
            }, img.handle)
        }


        holder.name.text = img.name
        holder.size.text = parseSize(img.size)



    //上传
        when (img.status) {
            // For status 0, add starts an upload and moves the image to status 1. If fewer than 20
            // rows remain, it asks for the in-progress page in mode 1, starting from page 1 when
            // none is known.
            0 -> {
                holder.add.isEnabled = true
                holder.add.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        ctx.dataService?.upload(img.handle)
                        img.status = 1
                        notifyDataSetChanged()
                        if (datas.size() < 20) {
                            ctx.dataService?.loadImage(ctx.dataService?.currentPage_ing
                                    ?: 1, 1)
                        }
                    }
                })
            }

            // For status 1, the progress listener moves the bar only while this holder is still
            // bound to the reporting handle.
            1 -> {
                holder.progressListener = { han, progress ->
                    if (holder.handle == han) {
                        img.status = 1
                        holder.progressbar.progress = progress
                    }
                }
                // For status 1, delete cancels and sets the row back to status 0.
                holder.delete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {

                        // get with default true returns false only when the handle has an entry
                        // whose value is false. Only then is the entry removed from the upload
                        // queue.
                        if (ctx.dataService?.uploadSortedMap?.get(img.handle, true) == false)
                            ctx.dataService?.uploadSortedMap?.remove(img.handle)
                        img.status = 0
                        // Writes status 5 for this image to the database on the io scheduler,
                        // which keeps disk work off the UI thread.
                        Observable.fromCallable {
                            DBManager.getInstance(ctx!!).updateImageStatus(AccountManager.getInstance(ctx!!).currentUserInfo.sys_user_id, ctx!!.dataService!!.currentTask!!.shootTaskId,ctx!!.dataService!!.cameraId, img.handle,5)
                        }.subscribeOn(Schedulers.io())
                                .subscribe()
                        notifyDataSetChanged()
                    }
                })
                // Keys the listener by the row's progress container. Rebinding the same row view
                // replaces its old listener and does not add a new one.
                ctx.dataService
                        ?.uploadImgProgressListeners
                        ?.put(holder.progressContainer.hashCode(), holder.progressListener)
            }
            // For status 3, add moves the image from this list into the activity's uploading list
            // and bumps the uploading count.
            3 -> {

                holder.add.setOnClickListener(View.OnClickListener {
                    ctx.uploadingCount++
                    ctx!!.dataService?.upload(img.handle)
                    img.status = 1
                    ctx.uploadingList.put(img.handle, datas[img.handle])
                    // Adds the handle only when it is absent, which keeps uploadingHandles free of
                    // duplicates.
                    if (ctx.dataService?.uploadingHandles != null && !ctx.dataService?.uploadingHandles!!.contains(img.handle))
                        ctx.dataService?.uploadingHandles?.add(img.handle)

                    datas.remove(img.handle)
                    if (ctx.dataService?.historyHandles != null && ctx.dataService?.historyHandles!!.contains(img.handle))
                        ctx.dataService?.historyHandles?.remove(img.handle)

                    notifyDataSetChanged()

                    // Fetches the next history page in mode 3 to refill the list. With no page
                    // loaded yet, 0 + 1 asks for page 1.
                    if (datas.size() < 20) {
                        ctx!!.dataService?.loadImage((ctx!!.dataService?.currentPage_history ?: 0) + 1, 3)
                    }



                    // Refreshes the uploading list so the moved image appears there.
                    ctx.uploadingAdapter.notifyDataSetChanged()

                })

            }

        }
//绑定 点击大图
        holder.container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // Copies the list, so changes to datas while the dialog is open do not shift the
                // pager's pages.
                val staticDatas = datas.clone()
                val dialog = Dialog(ctx, R.style.fullScreenDialog)
                dialog.setContentView(R.layout.bigimage_display)
                dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Starts near the middle of an Int.MAX_VALUE page range, which lets the user swipe
                // both ways. With 3 items, MAX_VALUE % 3 is 1, so the base is 2147483646 / 2 =
                // 1073741823, and the start is that plus position.
                val startIndex = position + (Integer.MAX_VALUE - Integer.MAX_VALUE % datas.size()) / 2
                val pager = dialog.findViewById<ViewPager>(R.id.bigimage_display)
                pager.adapter = object : PagerAdapter() {
                    override fun isViewFromObject(view: View?, obj: Any?): Boolean {
                        return view == obj
                    }

                    override fun getCount(): Int {
                        // A single image gets one page and does not loop.
                        return if (staticDatas.size() > 1) Integer.MAX_VALUE else staticDatas.size()
                    }

                    // Pages are not removed here. instantiateItem detaches each reused layout from
                    // its old parent before adding it again.
                    override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {

                    }


                    override fun instantiateItem(container: ViewGroup, pos: Int): Any {
                        // Maps a pager page to a list index. Adding size * 10000 keeps the sum
                        // non-negative while the user stays within 10000 loops of the start. With
                        // 3 items and position 1, the page before the start gives (-1 + 1 + 30000)
                        // % 3 = 0.
                        var realPosition = (pos - startIndex + position + staticDatas.size() * 10000) % staticDatas.size()
                        // Three fixed layouts are reused by page number mod 3. Neighbouring pages
                        // always get different slots, which is enough when offscreenPageLimit is
                        // 1.
                        val layout = when (pos % 3) {
                            0 -> dialog.findViewById<RelativeLayout>(R.id.bigimage_image1)
                            1 -> dialog.findViewById<RelativeLayout>(R.id.bigimage_image2)
                            2 -> dialog.findViewById<RelativeLayout>(R.id.bigimage_image3)
                            else -> dialog.findViewById<RelativeLayout>(R.id.bigimage_image3)
                        }

                        val photoview = when (pos % 3) {
                            0 -> dialog.findViewById<PhotoView>(R.id.photoview1)
                            1 -> dialog.findViewById<PhotoView>(R.id.photoview2)
                            2 -> dialog.findViewById<PhotoView>(R.id.photoview3)
                            else -> dialog.findViewById<PhotoView>(R.id.photoview3)
                        }

                        val progress = when (pos % 3) {
                            0 -> dialog.findViewById<ProgressBar>(R.id.progress1)
                            1 -> dialog.findViewById<ProgressBar>(R.id.progress2)
                            2 -> dialog.findViewById<ProgressBar>(R.id.progress3)
                            else -> dialog.findViewById<ProgressBar>(R.id.progress3)
                        }
                        // The spinner stays until Glide reports success or failure.
                        progress.visibility = View.VISIBLE
                        // Uses the same reverse key lookup as the list, so realPosition matches a
                        // row position in the snapshot.
                        ctx.dataService?.camera?.retrieveImage(object : Camera.RetrieveImageListener {
                            override fun onImageRetrieved(objectHandle: Int, objectInfo: ObjectInfo?, image: Bitmap?, buffer: ByteBuffer?) {
                                layout.post {
                                    GlideApp
                                            .with(ctx)
                                            .load(image)
                                            .listener(object : RequestListener<Drawable> {
                                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                                    progress.visibility = View.GONE
                                                    // Returning false lets Glide still set the drawable
                                                    // on the PhotoView.
                                                    return false
                                                }

                                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                                    progress.visibility = View.GONE
                                                    return false
                                                }

                                            })

                                            .into(photoview)

                                }


                            }


                        }, staticDatas[staticDatas.keyAt(staticDatas.size() - realPosition - 1)].handle
                        )
                        (layout.parent as? ViewGroup)?.removeView(layout)
                        container.addView(layout)
                        return layout
                    }
                }
                dialog.findViewById<ViewPager>(R.id.bigimage_display).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(pos: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    //选中
                    override fun onPageSelected(pos: Int) {
                        // Stores the selected image's list index as btn1's tag.
                        dialog.findViewById<TextView>(R.id.bigimage_btn1).tag = ((pos - startIndex + position + staticDatas.size() * 10000) % staticDatas.size())
                    }
                })

                // Set after the adapter is attached, so the pager opens on the tapped image.
                dialog.findViewById<ViewPager>(R.id.bigimage_display).currentItem = startIndex
                dialog.findViewById<ViewPager>(R.id.bigimage_display).offscreenPageLimit = 1
                dialog.findViewById<ImageView>(R.id.bigimage_back).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        dialog.dismiss()
                    }
                })

                // All three action buttons are hidden in this dialog.
                dialog.findViewById<TextView>(R.id.bigimage_btn1).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.bigimage_btn2).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.bigimage_btn3).visibility = View.GONE

                dialog.show()
            }
        })
    }

    override fun getItemCount(): Int {
        return datas.size()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageListViewHolder {
        // Inflates with attachToRoot false, since RecyclerView attaches row views itself.
        val view = LayoutInflater.from(ctx).inflate(R.layout.image_list_item, parent, false)
        return ImageListViewHolder(view)
    }
}
