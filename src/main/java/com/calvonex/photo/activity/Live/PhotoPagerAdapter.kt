/*
 * A ViewPager adapter that presents the activity's photos as an endless loop inside the big-image
 * dialog. The dialog holds only three page layouts, each with its own photo view and spinner, and
 * pages cycle through them by position mod 3. Each instantiated page maps its pager position to a
 * real photo index (relative to startIndex and the first-clicked photo), shows the spinner, and
 * starts a Glide load that hides the spinner when the load ends.
 */
package com.calvonex.photo.activity.Live

import android.app.Dialog
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.calvonex.photo.R
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.GlideApp
import uk.co.senab.photoview.PhotoView

internal class PhotoPagerAdapter(private val dialog: Dialog, private val startIndex: Int, private val setup: BigImageClickListener) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, pos: Int): Any {
        // Uses the same wrap-around mapping as PhotoPageChangeListener, so both agree on which
        // photo a page shows. For example, with 4 photos, position 1 and pos = startIndex+5:
        // (1+5+40000)%4 = 2.
        val realPosition = (setup.position + (pos - startIndex) + setup.adapter.activity.photos.size * 10000) % setup.adapter.activity.photos.size

        // pos 7 gives 7%3 = 1, so it uses bigimage_image2, photoview2 and progress2.
        var view: RelativeLayout = when (pos % 3) {
            0    -> dialog.findViewById(R.id.bigimage_image1)
            1    -> dialog.findViewById(R.id.bigimage_image2)
            else -> dialog.findViewById(R.id.bigimage_image3)
        }

        var photoview: PhotoView = when (pos % 3) {
            0    -> dialog.findViewById(R.id.photoview1)
            1    -> dialog.findViewById(R.id.photoview2)
            else -> dialog.findViewById(R.id.photoview3)
        }
        val progress: ProgressBar = when (pos % 3) {
            0    -> dialog.findViewById(R.id.progress1)
            1    -> dialog.findViewById(R.id.progress2)
            else -> dialog.findViewById(R.id.progress3)
        }
        progress.visibility = View.VISIBLE

        GlideApp.with(setup.adapter.activity)
            .load(ApiManager.instance.generateDownloadUrl(setup.adapter.activity.photos[realPosition].photo_key))
            .listener(HideProgressListener(progress))
            .into(photoview)

        // A reused layout may still be attached to a container, and addView throws if the child
        // already has a parent, so it is detached first.
        if (view.parent != null && view.parent is ViewGroup) {
            val parent = view.parent
            (parent as ViewGroup).removeView(view)
        }

        container.addView(view)

        return view
    }

    /**
     * Nothing is removed here. The three layouts stay attached until instantiateItem moves them.
     */
    override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {

    }

    override fun isViewFromObject(view: View?, obj: Any?): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        // With two or more photos the count is Int.MAX_VALUE, which makes the pager effectively
        // endless. With zero or one photo it is just the list size.
        return if (setup.adapter.activity.photos.size > 1) Int.MAX_VALUE else setup.adapter.activity.photos.size
    }
}
