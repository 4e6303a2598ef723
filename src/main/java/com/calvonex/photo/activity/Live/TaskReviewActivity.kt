/*
 * Shows a shoot task's review screen, where the user enters a four-character review password,
 * shown one character per box. The screen also shows the task's cover, name, address and time.
 * Sending saves the password on the server and renders a QR code for the review link into a view.
 * It snapshots that view as a bitmap and shares it to a WeChat chat. On close, the task's current
 * review password goes back to the caller as the activity result.
 */
package com.calvonex.photo.activity.Live

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.ImageUtil
import com.calvonex.photographer.ptp.loge

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_review.*

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.TimeZone

@SuppressLint("SimpleDateFormat")
class TaskReviewActivity : BaseActivity() {
    /**
     * Read lazily from the extras that launch puts under "intent_task"; the !! means the activity
     * needs that extras bundle.
     */
    val task:DetailTask by lazy { intent.extras!!.get("intent_task") as DetailTask }
    /**
     * Set on the io thread only after the server accepts the password.
     */
    var psw : String = ""
    var reviewUrl : String = ""
    /**
     * Parses server timestamps as UTC, with the trailing Z matched literally.
     */
    val sdf_tz = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Formats in the device's default time zone, so a parsed UTC time is shown as local time.
     */
    val sdf_nyr = SimpleDateFormat("yyyy年MM月dd日 HH:mm")

    companion object {
        fun launch(ctx: Activity, task:DetailTask) {
            val intent = Intent(ctx, TaskReviewActivity::class.java)
            intent.putExtra("intent_task", task)
            // The caller receives the password from finish under request code 264.
            ctx.startActivityForResult(intent, 264)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_review)

        initView()
        // Runs after initView so that the prefilled text already triggers the watcher, filling the
        // four boxes and enabling the send button.
        initData()
    }

    private fun initData() {
        if (!task.review_password.isNullOrEmpty()) {
            review_pw.setText(task.review_password)
            review_pw.setSelection(review_pw.length())
        }
    }

    private fun initView() {
        titlebar_back.setOnClickListener { finish() }
        titlebar_title.setText(R.string.photo_review)

        val list = listOf<TextView>(review_pw_1, review_pw_2, review_pw_3, review_pw_4)
        review_pw.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {
                for ((i, view) in list.withIndex()) {
                    // For example, "12" fills the first two boxes with "1" and "2" and clears the
                    // last two.
                    if (i < s.length) {
                        view.text = review_pw.text[i].toString()
                    } else {
                        view.text = ""
                    }
                }

                // Sending is allowed only at exactly four characters.
                review_send.isEnabled = s.length == 4
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        review_send.setOnClickListener { shareImg() }
        review_pw.requestFocus()

        if (!task.coverPhotoKey.isNullOrEmpty()) {
            review_cover.setImageURI(ApiManager.getInstance().generateLargeUrl(task.coverPhotoKey!!))
        }
        review_taskname.text = task.taskName
        review_taskaddress.text = task.address1Name + task.address2Name + task.address3Name + task.address4
        // Prefers the planned shoot time and falls back to the creation time; if both are empty
        // the layout's text stays.
        if (!task.planShootTime.isNullOrEmpty()) {
            review_tasktime.text = sdf_nyr.format(sdf_tz.parse(task.planShootTime))
        } else if (!task.createTime.isNullOrEmpty()){
            review_tasktime.text = sdf_nyr.format(sdf_tz.parse(task.createTime))
        }
    }

    fun shareImg() {
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        val d = ProgressDialog.show(this, "", getString(R.string.setting_review_psw))
                        // Written in doOnNext on the io thread and read in the main-thread success
                        // callback.
                        var bitmap:Bitmap? = null
                        // The server call and the 512x512 QR encoding both run off the main
                        // thread; only the view work runs after observeOn.
                        ApiManager.getInstance().setReviewPsw(task.shootTaskId, review_pw.text.toString())
                                .subscribeOn(Schedulers.io())
                                .doOnNext {
                                    psw = review_pw.text.toString()
                                    task.review_password = psw
                                    reviewUrl = "http://app.example/reviewPhotos/?shoot_task_id=${task.shootTaskId}"
                                    bitmap = ImageUtil.createImage(reviewUrl, 512, 512)
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    d.dismiss()
                                    review_link_qrcode.setImageBitmap(bitmap)
                                    // Captures review_share_img, which now holds the QR code, as a
                                    // copied bitmap so that turning the cache off again does not
                                    // affect the copy.
                                    review_share_img.isDrawingCacheEnabled = true
                                    val bm = Bitmap.createBitmap(review_share_img.drawingCache)
                                    review_share_img.isDrawingCacheEnabled = false
                                    shareTo(bm)
                                }, {
                                    d.dismiss()
                                    // On failure psw, reviewUrl and task.review_password keep
                                    // their earlier values.
                                    showToast(R.string.set_review_psw_failure)
                                })
                    } else {
                        // A refusal only logs; no dialog or request is started.
                        loge("permission is denied")
                    }
                }
    }


    fun shareTo(bm : Bitmap) {
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")

        // Shares only if WeChat is installed and supports the API; otherwise a toast is shown.
        if (api.isWXAppInstalled && api.wxAppSupportAPI >= com.tencent.mm.opensdk.constants.Build.SDK_INT) {
            val imgObj = WXImageObject(bm)

            val msg = WXMediaMessage()
            msg.mediaObject = imgObj

            val baos = ByteArrayOutputStream()
            bm.compress(Bitmap.CompressFormat.JPEG, 1, baos)
            msg.thumbData = baos.toByteArray()
            // The bitmap is recycled once the thumbnail bytes are taken, so callers must not reuse
            // it.
            bm.recycle()

            val req = SendMessageToWX.Req()
            req.transaction = "wx_share"
            req.message = msg
            // Targets a chat session rather than moments or favorites.
            req.scene = SendMessageToWX.Req.WXSceneSession

            api.sendReq(req)
        } else {
            showToast(R.string.wechat_notinstall)
        }
    }

    private fun buildTransaction(type: String?): String? {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    override fun finish() {
        // Back presses and the title bar both end here, so the result is always RESULT_OK with the
        // task's current review password.
        val intent = Intent()
        intent.putExtra("intent_review", task.review_password)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }
}
