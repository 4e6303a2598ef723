/*
 * Collects stateless top-level helpers: Logcat shortcuts, a reusable confirm dialog built from a
 * shared layout, human-readable byte-size strings, a file-to-Uri conversion that switches to
 * FileProvider on API 24 and later, and sharing a bitmap to WeChat through its open SDK. The two
 * private lambdas are used only by the size formatters.
 */
package com.calvonex.photo.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.util.Log
import android.view.View
import android.widget.TextView
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.calvonex.photo.R
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Converts the numerator to Float before dividing and formats to two decimals in the default
 * locale, e.g. divide(1536, 1024) gives "1.50".
 */
private val divide: (Int, Int) -> String = { a, b -> String.format("%.2f", a / (b * 1f)) }
/**
 * The Long version also divides in Float, so very large sizes keep only about seven significant
 * digits before formatting.
 */
private val divideLong: (Long, Long) -> String = { a, b -> String.format("%.2f", a / (b * 1f)) }

/**
 * Logs at info level under the tag "zzz" unless another tag is passed; msg goes through toString,
 * so any object can be logged.
 */
fun ld(msg: Any, tag: String = "zzz") = Log.i(tag, msg.toString())
fun le(msg: Any) = Log.e("zzz", msg.toString())

/**
 * OK runs callback first, then dismisses; cancel only dismisses. The dialog is returned even when
 * needShow is false, so the caller can show it later.
 */
fun showConfirmDialog(context: Context, title: String? = "提示", content: String, showCancel: Boolean = true, needShow: Boolean = true, callback: () -> Unit): Dialog {
    val dialog = Dialog(context)
    dialog.setContentView(R.layout.common_dialog)
    val titleView = dialog.findViewById(R.id.dialog_title) as TextView
    titleView.text = title
    val contentView = dialog.findViewById(R.id.dialog_content) as TextView
    contentView.text = content
    (dialog.findViewById(R.id.dialog_ok) as TextView).setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            callback()
            dialog.dismiss()
        }
    })
    (dialog.findViewById(R.id.dialog_cancel) as TextView).setOnClickListener { view -> dialog.dismiss() }
    val cancelView = dialog.findViewById(R.id.dialog_cancel) as TextView
    cancelView.visibility = if (showCancel) View.VISIBLE else View.GONE
    // Outside touches dismiss the dialog only when the cancel button is hidden, so that case still
    // has a way out besides OK.
    dialog.setCanceledOnTouchOutside(!showCancel)
    // Clears the default window background so that only the layout's own drawing shows.
    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    if (needShow)
        dialog.show()
    return dialog
}

/**
 * The same dialog opened on a Context receiver, for callers inside an activity.
 */
@JvmName("showConfirmDialogOn")
fun Context.showConfirmDialog(title: String?, message: String, showCancel: Boolean = true, needShow: Boolean = true, success: () -> Unit): Dialog =
        showConfirmDialog(this, title, message, showCancel, needShow, success)
/**
 * The ranges overlap at their ends, and when takes the first match: 0 gives "0B", 1024 gives "1024
 * B", and 1536 falls into the KB branch as "1.50KB".
 */
fun parseSize(size: Int): String{
    when(size){
        in Int.MIN_VALUE..0 -> {
            return "0B"
        }
        in 0..1024 -> {
            return "$size B"
        }
        in 1024..1024* 1024 -> {
            return divide(size, 1024) + "KB"
        }
        in 1024* 1024..1024* 1024* 1024 -> {
            return divide(size, 1024* 1024) + "MB"
        }
        else -> {
            return divide(size, 1024* 1024* 1024) + "GB"
        }
    }
}

/**
 * Sizes of zero or less give "wrong". Larger values skip every range, e.g. 3L*1024*1024*1024
 * reaches else and gives "3.00GB".
 */
fun parseSize(size: Long): String{
    when(size){
        in Int.MIN_VALUE..0 -> {
            return "wrong"
        }
        in 0..1024 -> {
            return "$size B"
        }
        in 1024..1024* 1024 -> {
            return divideLong(size, 1024L) + "KB"
        }
        in 1024* 1024..1024* 1024* 1024 -> {
            return divideLong(size, 1024L* 1024) + "MB"
        }
        else -> {
            return divideLong(size, 1024L* 1024* 1024) + "GB"
        }
    }
}

fun getUriFromFilepath(context: Context, path: String): Uri{
    return if(Build.VERSION.SDK_INT >= 24){
        FileProvider.getUriForFile(context, "com.calvonex.photographer.provider",File(path))
    }else{
        Uri.fromFile(File(path))
    }
}
/**
 * Wraps the bitmap as a WeChat image message with a JPEG thumbnail and sends it to a chat or to
 * the timeline.
 */
fun shareImageTo(context: Context, bm: Bitmap, toTimeLine: Boolean){
    val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
    val imgObj = WXImageObject(bm)

    val msg = WXMediaMessage()
    msg.mediaObject = imgObj

    val baos = ByteArrayOutputStream()
    // Quality 1 is the lowest JPEG quality, which keeps the thumbnail bytes as small as possible.
    bm.compress(Bitmap.CompressFormat.JPEG, 1, baos)
    msg.thumbData = baos.toByteArray()
    // The bitmap is recycled once the message is built, so callers must not draw or reuse bm after
    // this call.
    bm.recycle()


    val req = SendMessageToWX.Req()
    req.transaction = "wx_share"
    req.message = msg
    req.scene = if (toTimeLine) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
    api.sendReq(req)
}
