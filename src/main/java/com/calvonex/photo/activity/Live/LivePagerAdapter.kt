/*
 * Supplies the viewer dialog's pages by cycling through three fixed page views, each with its own
 * PhotoView and progress bar, chosen by pager position modulo 3. For each page it maps the pager
 * position onto an entry in the activity adapter's datas and asks the connected camera for that
 * entry's full image. When the image arrives it stores a key (the Etag of the bytes plus the file
 * extension) in keyList's slot for the page, then loads the bitmap with Glide on the view's
 * thread. If the current page's key arrives after that page was selected, it calls
 * pageListener.onPageSelected again so the buttons match the new key.
 */
package com.calvonex.photo.activity.Live

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.qiniu.android.utils.Etag
import com.calvonex.photo.R
import com.calvonex.photo.utils.GlideApp
import com.calvonex.photographer.ptp.Camera
import com.calvonex.photographer.ptp.model.ObjectInfo
import uk.co.senab.photoview.PhotoView
import java.nio.ByteBuffer

/**
 * keyList holds one key per reusable slot, indexed by pos % 3, the same index the page listener
 * reads; startIndex is the pager item at which the entry at bindContext.position appears.
 */
class LivePagerAdapter(private val dialog: Dialog, private val startIndex: Int, private val keyList: MutableList<String>, private val bindContext: PagerBindContext) : PagerAdapter() {

    /**
     * The viewer's page listener, told again when the shown page's key arrives after its selection.
     */
    var pageListener: ViewPager.OnPageChangeListener? = null

    override fun instantiateItem(container: ViewGroup, pos: Int): Any {
        // Map the virtual pager position back onto the data, wrapping around in both directions
        val realPosition = (bindContext.position + (pos - startIndex) + bindContext.adapter.datas.size() * 10000) % bindContext.adapter.datas.size()
        // The dialog holds three page views that are reused in turn
        val view = when (pos % 3) {
            0 -> dialog.findViewById<RelativeLayout>(R.id.bigimage_image1)
            1 -> dialog.findViewById<RelativeLayout>(R.id.bigimage_image2)
            else -> dialog.findViewById<RelativeLayout>(R.id.bigimage_image3)
        }
        val photoView = when (pos % 3) {
            0 -> dialog.findViewById<PhotoView>(R.id.photoview1)
            1 -> dialog.findViewById<PhotoView>(R.id.photoview2)
            else -> dialog.findViewById<PhotoView>(R.id.photoview3)
        }

        val progress = when (pos % 3) {
            0 -> dialog.findViewById<ProgressBar>(R.id.progress1)
            1 -> dialog.findViewById<ProgressBar>(R.id.progress2)
            else -> dialog.findViewById<ProgressBar>(R.id.progress3)
        }
        // The progress bar is shown on every instantiation and hidden only by the Glide listener
        // below, once the load succeeds or fails.
        progress.visibility = View.VISIBLE
        // The request goes through the nullable data service and camera, so when either is null no
        // image is requested and the progress bar stays visible; the handle comes from the entry
        // at realPosition.
        bindContext.adapter.ctx.dataService?.camera?.retrieveImage(object : Camera.RetrieveImageListener {
            override fun onImageRetrieved(objectHandle: Int, objectInfo: ObjectInfo?, image: Bitmap?, byteArray: ByteBuffer) {
                // The buffer is copied into an array sized by the object's compressed size,
                // starting at the buffer's current position.
                val data = ByteArray(objectInfo?.objectCompressedSize ?: -1)
                byteArray.get(data)
                // The key is the Etag of those bytes followed by the filename's extension, found
                // from the last dot; "IMG_0001.JPG" gives the Etag plus ".JPG". Every pos with the
                // same remainder shares this slot, so a later page overwrites an earlier page's
                // key.
                keyList[pos % 3] = (("" + Etag.data(data) + "" + objectInfo!!.filename.substring(objectInfo.filename.lastIndexOf(".", objectInfo.filename.length, false)))).apply {
                    view.post {
                        // A page selected before its key arrived shows the slot's previous key, so
                        // the shown page is selected again with this one (the slot is written only
                        // after this is posted, hence written here too).
                        if (dialog.findViewById<ViewPager>(R.id.bigimage_display).currentItem == pos) {
                            keyList[pos % 3] = this
                            pageListener?.onPageSelected(pos)
                        }
                        // Glide's into() has to run on the main thread, and the post above
                        // provides that.
                        GlideApp.with(bindContext.adapter.ctx)
                            .load(image)
                            .listener(object : RequestListener<Drawable> {
                                // Both outcomes hide the progress bar; returning false lets Glide
                                // set the drawable or the error on the target as usual.
                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    progress.visibility = View.GONE
                                    return false
                                }

                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                    progress.visibility = View.GONE
                                    return false
                                }
                            })
                            .into(photoView)
                    }
                }
            }
        }, bindContext.adapter.datas[bindContext.adapter.datas.keyAt(realPosition)].handle)

        // ViewGroup.addView throws if the view still has a parent, and the three page views are
        // reused, so a view still attached from an earlier position is detached first.
        if (view.parent != null && view.parent is ViewGroup) {
            (view.parent as ViewGroup).removeView(view)
        }
        container.addView(view)
        return view
    }

    /**
     * instantiateItem returns the page view itself, so a view belongs to a page exactly when it
     * equals that object.
     */
    override fun isViewFromObject(view: View?, item: Any?) = view == item

    // A very large count lets the pager scroll endlessly when there is more than one image
    override fun getCount(): Int {
        return if (bindContext.adapter.datas.size() > 1) Integer.MAX_VALUE else bindContext.adapter.datas.size()
    }

    /**
     * Nothing is removed here; a reused view is detached from its old parent only when
     * instantiateItem takes it again.
     */
    override fun destroyItem(container: ViewGroup?, position: Int, item: Any?) {

    }

}
