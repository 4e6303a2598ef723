/*
 * Takes one photo with the phone's camera for a shooting task: the system camera writes it to a
 * file, which is uploaded to storage and then added to the task (postTaskPhoto) or, when
 * intent_isCover is set, made the task's cover (setTaskCover). The screen closes when done.
 */
package com.calvonex.photo.activity.Live

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider

import com.qiniu.android.storage.UploadManager
import com.qiniu.android.utils.Etag
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.network.ApiManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

class CameraActivity : BaseActivity() {
    /**
     * The request code for the camera capture, matched in onActivityResult.
     */
    val CODE_CAMERA_REQUEST = 257

    /**
     * A missing taskId extra becomes an empty string instead of null.
     */
    val taskId: String by lazy { intent.getStringExtra("intent_taskId") ?: "" }
    val isCover by lazy { intent.getBooleanExtra("intent_isCover", false) }
    /**
     * Where the system camera writes the photo.
     */
    val photoFile by lazy { File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "xxp_task_photo.jpg") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation. A recreated activity does not start the camera again and
        // waits for the result of the capture already under way.
        if (savedInstanceState == null) {
            photoFile.parentFile?.mkdirs()
            val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera app gets a content URI from FileProvider, whose authority must be
            // packageName plus ".provider".
            i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, applicationInfo.packageName + ".provider", photoFile))
            // Grants write access to that URI so the camera app can save into this app's file.
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(i, CODE_CAMERA_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != CODE_CAMERA_REQUEST) return
        // A cancelled capture, or one that wrote no file, closes the screen without uploading.
        if (resultCode != Activity.RESULT_OK || !photoFile.exists()) {
            finish()
            return
        }
        // The dialog is indeterminate and cannot be cancelled, and its text depends on whether a
        // cover or a task photo is being sent.
        val dialog = ProgressDialog.show(this, "", getString(if (isCover) R.string.updating_cover else R.string.uploading_photo), true, false)
        val token = ApiManager.getInstance().qiniuUploadToken()
        // Set inside fromCallable and read in flatMap. The second step runs only after the first
        // returns, so it sees the assigned key.
        var key = ""
        Observable.fromCallable {
            // The file's Etag content hash becomes its storage key.
            key = Etag.file(photoFile)
            val info = UploadManager(ApiManager.qiniuConfig()).syncPut(photoFile, key, token, null)
            // A failed upload throws, so the chain skips flatMap and goes to the error handler.
            if (!info.isOK) throw IllegalStateException(info.error ?: "upload failed")
            info
        }.flatMap { info ->
            if (isCover) {
                // Both branches map to Unit so they share one type.
                ApiManager.getInstance().setTaskCover(taskId, key).map { Unit }
            } else {
                // inJustDecodeBounds reads only the width and height without building a bitmap.
                // Both stay -1 if decoding fails.
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(photoFile.path, opts)
                // Prefers the hash in the upload response and falls back to the key. The file size
                // is narrowed to Int.
                ApiManager.getInstance().postTaskPhoto(taskId, info.response?.optString("hash") ?: key, photoFile.lastModified(), key,
                        photoFile.name, photoFile.length().toInt(), opts.outWidth, opts.outHeight, Build.MODEL, "").map { Unit }
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dialog.dismiss()
                    // The detail page reloads its photos (and cover) when it resumes.
                    LiveDetailActivity.haveNewTaskPhotos = true
                    showToast(if (isCover) R.string.cover_updated else R.string.upload_photo_success)
                    setResult(Activity.RESULT_OK)
                    finish()
                }, {
                    // Any failure, in the upload or in the server call, shows one toast and closes
                    // the screen.
                    dialog.dismiss()
                    showToast(R.string.update_info_failure)
                    finish()
                })
    }
}
