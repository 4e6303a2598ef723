/*
 * Renders a string as a QR code bitmap with ZXing. The writer encodes the text into a bit matrix
 * of the requested width and height. Each set module is painted black and each clear one white,
 * one setPixel call per pixel. An encoding failure returns null instead of throwing.
 */
package com.calvonex.photo.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import java.util.Hashtable

object ImageUtil {
    fun createImage(text: String, QR_WIDTH: Int, QR_HEIGHT: Int): Bitmap? {
        var bitmap:Bitmap? = null
        // 需要引入core包
        val writer = QRCodeWriter()
        val hints = Hashtable<EncodeHintType, String>()
        // UTF-8 lets non-ASCII text, such as Chinese, be encoded instead of falling back to the
        // writer's default charset.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8")

        val bitMatrix: BitMatrix
        try {
            bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints)
            val pixels = IntArray(QR_WIDTH * QR_HEIGHT)
            for (y in 0..QR_HEIGHT - 1) {
                for (x in 0..QR_WIDTH - 1) {
                    if (bitMatrix.get(x, y))
                        pixels[y * QR_WIDTH + x] = -0x1000000
                    else
                        pixels[y * QR_WIDTH + x] = 0
                }
            }
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888)
            // i runs across the width and j down the height, matching bitMatrix.get(x, y), which
            // takes the column first.
            for (i in 0..QR_WIDTH - 1) {
                for (j in 0..QR_HEIGHT - 1) {
                    bitmap.setPixel(i, j, if (bitMatrix.get(i, j)) Color.BLACK else Color.WHITE)
                }
            }
        } catch (e: WriterException) {
            // A WriterException, for example from text too long for a QR code, gives null, so
            // callers must null-check.
            bitmap = null
        }
        return bitmap
    }
}
