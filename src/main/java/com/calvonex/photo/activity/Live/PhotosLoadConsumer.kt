/*
 * Applies one page of task photos to the detail screen and drives paging through the activity's
 * isLoading flag and photos list. Page 1 replaces the list. When the task has no cover key and the
 * result is not empty, the first photo's large URL becomes the cover. Visibility of the empty view
 * and the grid, and whether the app bar is enabled, follow the total count, while the page's
 * photos are appended and the adapter is refreshed. After page 1, a posted check on the grid's
 * item count locks or unlocks the collapsing header.
 */
package com.calvonex.photo.activity.Live

import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.calvonex.photo.R
import com.calvonex.photo.model.GetTaskPhotosBean
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.ld
import io.reactivex.functions.Consumer

class PhotosLoadConsumer(private val activity: LiveDetailActivity, private val page: Int) : Consumer<GetTaskPhotosBean> {

    override fun accept(it: GetTaskPhotosBean) {
        // This is cleared on every response, so another page may be requested, and it is set again
        // below once the total is reached.
        activity.isLoading = false
        if (page == 1) {
            activity.photos.clear()
            if (activity.task?.coverPhotoKey.isNullOrEmpty() && it.count > 0) {
                activity.findViewById<SimpleDraweeView>(R.id.livedetail_cover).setImageURI(ApiManager.getInstance().generateLargeUrl(it.photos[0].photo_key))
            }
        }
        // count is the overall total, not this page's size, so a later page that brings no photos
        // still leaves the grid shown while the total is above zero.
        if (it.count == 0) {
            activity.findViewById<TextView>(R.id.livedetail_nophotos).visibility = View.VISIBLE
            activity.findViewById<RecyclerView>(R.id.livedetail_photos).visibility = View.GONE
            activity.findViewById<AppBarLayout>(R.id.livedetail_appbar).setEnabled(false)
        } else {
            activity.findViewById<TextView>(R.id.livedetail_nophotos).visibility = View.GONE
            activity.findViewById<RecyclerView>(R.id.livedetail_photos).visibility = View.VISIBLE
            activity.findViewById<AppBarLayout>(R.id.livedetail_appbar).setEnabled(true)
        }
        activity.findViewById<SwipeRefreshLayout>(R.id.livedetail_refresh).isRefreshing = false
        if (it.photos.size > 0) {
            activity.photos.addAll(it.photos)
            activity.photosAdapter.notifyDataSetChanged()
        }
        // Example: with a count of 45 and 40 photos held, isLoading stays false and paging
        // continues; with 45 of 45, loading stops.
        if (it.count > activity.photos.size) {
        } else {
            // Everything is loaded: keep the scroll listener from asking for further pages until a
            // refresh loads page 1 again.
            activity.isLoading = true
        }
        if (page == 1) {
            // The check is posted so it runs after the current UI pass, once the adapter change
            // has been handled.
            activity.findViewById<RecyclerView>(R.id.livedetail_photos).post {
                // Few items: lock the collapsing header; otherwise re-enable scrolling if it was locked
                if ((activity.findViewById<RecyclerView>(R.id.livedetail_photos).layoutManager as GridLayoutManager).itemCount < 9) {
                    ld("禁止滑动")
                    (activity.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0
                    activity.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).requestLayout()
                } else if ((activity.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).layoutParams as AppBarLayout.LayoutParams).scrollFlags == 0) {
                    ld("允许滑动")
                    (activity.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).layoutParams as AppBarLayout.LayoutParams).scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    activity.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).requestLayout()
                }
            }
        }
    }

}
