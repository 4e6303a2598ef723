/*
 * On long press, adds the photo's id to the chosen ids if absent, switches the adapter and
 * activity into edit mode and redraws the list.
 */
package com.calvonex.photo.activity.Live

import android.view.View
import com.calvonex.photo.model.PhotosItem

class PhotoLongClickListener(private val item: PhotosItem, private val adapter: LiveDetailActivity.LivePhotoAdapter, private val holder: LiveDetailActivity.LivePhotoViewHolder, private val position: Int) : View.OnLongClickListener {
    override fun onLongClick(it: View): Boolean {
        if (!adapter.activity.choosenPhotoIds.contains(item.photo_id)) {
            adapter.activity.choosenPhotoIds.add(item.photo_id)
        }
        adapter.isEditable = true
        adapter.activity.changeEditState(true)
        adapter.notifyDataSetChanged()
        // Returning true marks the long press as handled, so no ordinary click follows.
        return true
    }

}
