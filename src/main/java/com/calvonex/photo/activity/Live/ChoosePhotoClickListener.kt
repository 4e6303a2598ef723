/*
 * Toggles whether a photo is selected on each click. The holder's choosen marker view doubles as
 * the selection flag, and the photo id is added to or removed from the activity's choosenPhotoIds
 * to match it.
 */
package com.calvonex.photo.activity.Live

import android.view.View
import com.calvonex.photo.model.PhotosItem

internal class ChoosePhotoClickListener(private val item: PhotosItem, private val adapter: LiveDetailActivity.LivePhotoAdapter, private val holder: LiveDetailActivity.LivePhotoViewHolder, private val position: Int) : View.OnClickListener {
    override fun onClick(it: View) {
        // Only GONE counts as unselected. A marker that is INVISIBLE falls to the else branch and
        // is treated as selected.
        if (holder.choosen.visibility == View.GONE) {
            holder.choosen.visibility = View.VISIBLE

            // 添加选中
            adapter.activity.choosenPhotoIds.add(item.photo_id)
        }
        else {
            holder.choosen.visibility = View.GONE

            // 去掉选中
            adapter.activity.choosenPhotoIds.remove(item.photo_id)
        }
    }
}
