/*
 * Downloads a watermark's full-size image on whatever thread runs call(): ApiManager builds the
 * URL from the bean's key, and the response stream is decoded into a Bitmap.
 */
package com.calvonex.photo.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.calvonex.photo.model.WatermarkBean
import com.calvonex.photo.network.ApiManager
import java.net.URL
import java.util.concurrent.Callable

internal class LargeBitmapCallable(private val bean: WatermarkBean) : Callable<Bitmap> {
    override fun call(): Bitmap {
        val newurl = URL(ApiManager.getInstance().generateLargeUrl(bean.key))

        return BitmapFactory.decodeStream(newurl.openConnection().inputStream)
    }
}
