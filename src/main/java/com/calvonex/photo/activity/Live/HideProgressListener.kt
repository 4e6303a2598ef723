/*
 * A Glide request listener that hides a loading spinner once an image request ends, whether it
 * loaded or failed.
 */
package com.calvonex.photo.activity.Live

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener

internal class HideProgressListener(private val progress: ProgressBar) : RequestListener<Drawable> {
    override fun onResourceReady(resource: Drawable?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        progress.visibility = View.GONE
        // Returning false leaves the request unhandled here, so Glide still hands the image (or,
        // on failure, the error handling) to the target as usual.
        return false
    }
    override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>?, isFirstResource: Boolean): Boolean {
        progress.visibility = View.GONE
        return false
    }
}
