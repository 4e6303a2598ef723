/*
 * Does the same snapshot and share as ShareImageClickListener, but passes true to shareImageTo.
 * The link container's drawing cache is enabled, its bitmap is copied, the cache is disabled, and
 * the share fragment is dismissed afterwards.
 */
package com.calvonex.photo.activity.Live

import android.graphics.Bitmap
import android.view.View
import android.widget.LinearLayout

import com.calvonex.photo.R
import com.calvonex.photo.fragment.LiveShareFragment
import com.calvonex.photo.utils.shareImageTo

class ShareImageFlaggedClickListener(private val owner: ShareMenuClickListener, private val fragment: LiveShareFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.activity.findViewById<LinearLayout>(R.id.link_container).apply {
            isDrawingCacheEnabled = true
        }
        val viewBitmap = Bitmap.createBitmap(owner.activity.findViewById<LinearLayout>(R.id.link_container).drawingCache)
        owner.activity.findViewById<LinearLayout>(R.id.link_container).apply {
            isDrawingCacheEnabled = false
        }
        // This boolean is the only difference from ShareImageClickListener.
        shareImageTo(owner.activity, viewBitmap, true)
        fragment.dismiss()
    }
}
