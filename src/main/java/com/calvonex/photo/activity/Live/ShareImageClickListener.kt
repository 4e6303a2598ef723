/*
 * Shares a snapshot of the link container. It enables the container's drawing cache, copies the
 * cached bitmap, disables the cache again, passes the copy to shareImageTo with false and then
 * dismisses the share fragment.
 */
package com.calvonex.photo.activity.Live

import android.graphics.Bitmap
import android.view.View
import android.widget.LinearLayout

import com.calvonex.photo.R
import com.calvonex.photo.fragment.LiveShareFragment
import com.calvonex.photo.utils.shareImageTo

class ShareImageClickListener(private val owner: ShareMenuClickListener, private val fragment: LiveShareFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.activity.findViewById<LinearLayout>(R.id.link_container).apply {
            isDrawingCacheEnabled = true
        }
        // The copy has to be made before the cache is disabled, because disabling the drawing
        // cache discards the cached bitmap.
        val viewBitmap = Bitmap.createBitmap(owner.activity.findViewById<LinearLayout>(R.id.link_container).drawingCache)
        owner.activity.findViewById<LinearLayout>(R.id.link_container).apply {
            isDrawingCacheEnabled = false
        }
        shareImageTo(owner.activity, viewBitmap, false)
        fragment.dismiss()
    }
}
