package com.calvonex.photo.activity.Live

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.calvonex.photo.utils.GlideApp
import com.calvonex.photographer.ptp.Camera
import com.calvonex.photographer.ptp.model.ObjectInfo
import jp.wasabeef.glide.transformations.CropSquareTransformation

/**
 * Receives a camera thumbnail for one list row, caches it by handle and draws it into that row's
 * image view.
 */
internal class ThumbnailInfoListener(private val adapter: TaskExecActivity.LivePhotoAdapter, private val holder: TaskExecActivity.LivePhotoViewHolder, private val handle: Int) : Camera.RetrieveImageInfoListener {

    override fun onImageInfoRetrieved(objectHandle: Int, objectInfo: ObjectInfo?, thumbnail: Bitmap?) {
        // The cache is filled even when the row has moved on, so a later bind can reuse the
        // bitmap.
        if (thumbnail != null) adapter.ctx.dataService?.bitmapCache?.put(handle, thumbnail)
        // Only draw if the holder still shows the image this thumbnail belongs to
        if (handle == objectHandle) {
            // Posted to the view so Glide starts from the main thread, not from the camera
            // callback thread. The holder's current image is read there too, as rows are rebound
            // on that thread; a rebound row loads its own image from the cache or the camera.
            holder.img.post(object : Runnable {
                override fun run() {
                    val p = holder.adapterPosition
                    if (p == RecyclerView.NO_POSITION || adapter.datas[adapter.datas.keyAt(p)].handle != handle) return
                    GlideApp.with(adapter.ctx)
                        .load(thumbnail)
                        .transforms(CropSquareTransformation(), RoundedCorners(15))
                        .into(holder.img)
                }
            })
        }
    }

}
