/*
 * Offers three photo upload routes in a bottom menu: OTG through the detail activity,
 * UploadByPhoneActivity with the whole task, or UploadByPCActivity with only the taskId. Every
 * choice closes the menu after starting its route.
 */
package com.calvonex.photo.activity.Live

import android.view.View

import com.calvonex.photo.R
import com.calvonex.photo.fragment.BottomMenu
import com.calvonex.photo.model.DetailTask

class UploadMenuClickListener(val activity: LiveDetailActivity, val task: DetailTask) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Inside apply, a bare activity would be the menu fragment's own, not yet attached.
        val activity = this.activity
        BottomMenu().apply {
            title = activity.getString(R.string.photo_upload_way)
            // colors has two entries, matching the first two items in order, and the computer item
            // has none. While isUploadedByCamera or isUploadedByPhone is set, the matching entry
            // is red_484c instead of text_66.
            colors = listOf(if (activity.isUploadedByCamera) R.color.red_484c else R.color.text_66,
                    if (activity.isUploadedByPhone) R.color.red_484c else R.color.text_66)
            listFuncs = (listOf(
                    Pair(activity.getString(if (activity.isUploadedByCamera) R.string.uploading_by_otg else R.string.upload_by_otg), View.OnClickListener {
                        activity.startOTGUpload()
                        dismiss()
                    }),
                    Pair(activity.getString(if (activity.isUploadedByPhone) R.string.uploading_by_gallery else R.string.upload_by_gallery), View.OnClickListener {
                        UploadByPhoneActivity.launch(activity, task)
                        dismiss()
                    }),
                    Pair(activity.getString(R.string.upload_by_computer), View.OnClickListener {
                        UploadByPCActivity.launch(activity, activity.taskId)
                        dismiss()
                    })
            ))
            show(activity.supportFragmentManager, "bottom_menu")
        }
    }
}
