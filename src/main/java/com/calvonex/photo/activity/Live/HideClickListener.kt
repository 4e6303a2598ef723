/*
 * Toggles the hidden state of one photo from a dialog. A key found in scope.ctx.hidedKeys is
 * unhidden with cancelHidePhotosByKey; any other key is hidden with hidePhotosByKey. The set
 * changes only in the success callback on the main thread, which also closes the progress dialog
 * and the listener's own dialog.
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

class HideClickListener(val dialog: Dialog, val keyList: MutableList<String>, val scope: HolderBindScope): View.OnClickListener {

    override fun onClick(v: View) {
// The tag's remainder by 3 picks the key; for example, tag 3 gives index 0.
val key = keyList[(dialog.findViewById<TextView>(R.id.bigimage_btn1).tag as Int) % 3]
        ld("hide: " + key)
        if (scope.ctx.hidedKeys.contains(key)){
            // The unhide progress dialog reuses the showing_photos text. This local dialog shadows
            // the field, which the code below reaches as this.dialog.
            val dialog = ProgressDialog.show(scope.ctx, "", scope.ctx.getString(R.string.showing_photos))
            ApiManager.getInstance().cancelHidePhotosByKey(scope.ctx.task.shootTaskId, listOf(key))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dialog.dismiss()
                        scope.ctx.showToast(R.string.cancelhide_photos_success)
                        scope.ctx.hidedKeys.remove(key)
                        dialog.dismiss()
                        this.dialog.dismiss()
                    }, {
                        dialog.dismiss()
                        if (it is ApiException) scope.ctx.showToast(it.displayMessage) else scope.ctx.showToast(R.string.update_info_failure)
                    })
        }else{
            val dialog = ProgressDialog.show(scope.ctx, "", scope.ctx.getString(R.string.hiding_photos))
            ApiManager.getInstance().hidePhotosByKey(scope.ctx.task.shootTaskId, listOf(key))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dialog.dismiss()
                        scope.ctx.showToast(R.string.hide_photos_success)
                        scope.ctx.hidedKeys.add(key)
                        dialog.dismiss()
                        this.dialog.dismiss()
                    }, {
                        // On failure only the progress dialog closes and hidedKeys stays
                        // unchanged; an ApiException's own message is shown in place of the
                        // generic one.
                        dialog.dismiss()
                        if (it is ApiException) scope.ctx.showToast(it.displayMessage) else scope.ctx.showToast(R.string.update_info_failure)
                    })
        }
    }
}
