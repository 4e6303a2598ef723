/*
 * Toggles the trashed state of one photo from a dialog. A click picks a key from keyList. If
 * scope.ctx.deletedKeys already holds that key, the photo is restored with cancelTrashPhotosByKey;
 * otherwise it is trashed with deleteTaskPhotosByKey. Each request runs on the io scheduler and
 * reports back on the main thread, where the progress dialog closes, a toast appears and
 * deletedKeys is updated, so the set changes only after a successful call.
 */
package com.calvonex.photo.activity.Live

import android.app.Dialog
import android.app.ProgressDialog
import android.view.View
import android.widget.TextView
import com.calvonex.photo.R
import com.calvonex.photo.network.ApiException
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.ld
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeleteClickListener(val dialog: Dialog, val keyList: MutableList<String>, val scope: HolderBindScope): View.OnClickListener {

    override fun onClick(v: View) {
                        // The button tag must be a non-negative Int, and its remainder by 3
                        // indexes keyList: tag 7 gives 7 % 3 = 1, so the key is keyList[1].
                        val key = keyList[(dialog.findViewById<TextView>(R.id.bigimage_btn1).tag as Int) % 3]
                        ld("delete: " + key)
                        if (scope.ctx.deletedKeys.contains(key)){
                            // This local dialog shadows the listener's dialog field, so the code
                            // below reaches the field as this.dialog.
                            val dialog = ProgressDialog.show(scope.ctx, "", scope.ctx.getString(R.string.showing_photos))
                            ApiManager.getInstance().cancelTrashPhotosByKey(scope.ctx.task.shootTaskId, listOf(key))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        dialog.dismiss()
                                        scope.ctx.showToast(R.string.show_photos_success)
                                        // The key leaves deletedKeys only after the server accepts
                                        // the restore, so the next click on the same key trashes
                                        // it again.
                                        scope.ctx.deletedKeys.remove(key)
                                        dialog.dismiss()
                                        // Closing the listener's own dialog happens only on
                                        // success; after a failure that dialog stays open.
                                        this.dialog.dismiss()
                                    }, {
                                        dialog.dismiss()
                                        // An ApiException supplies its own display text, and any
                                        // other error falls back to a generic failure string.
                                        if (it is ApiException) scope.ctx.showToast(it.displayMessage) else scope.ctx.showToast(R.string.update_info_failure)
                                    })
                        }else{
                            val dialog = ProgressDialog.show(scope.ctx, "", scope.ctx.getString(R.string.deleteing_photo))
                            ApiManager.getInstance().deleteTaskPhotosByKey(scope.ctx.task.shootTaskId, listOf(key))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        dialog.dismiss()
                                        scope.ctx.showToast(R.string.delete_photos_success)
                                        scope.ctx.deletedKeys.add(key)
                                        dialog.dismiss()
                                        this.dialog.dismiss()
                                    }, {
                                        dialog.dismiss()
                                        if (it is ApiException) scope.ctx.showToast(it.displayMessage) else scope.ctx.showToast(R.string.update_info_failure)
                                    })
                        }
    }
}
