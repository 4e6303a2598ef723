/*
 * Shows a bottom menu for changing the cover with three sources: the gallery, photos already in
 * the task, and the camera. Each choice either hands control back to the detail activity or
 * launches ChooseCoverActivity with the activity's taskId, then closes the menu.
 */
package com.calvonex.photo.activity.Live

import android.view.View

import com.calvonex.photo.R
import com.calvonex.photo.fragment.BottomMenu

class ChangeCoverClickListener(val activity: LiveDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Inside apply, a bare activity would be the menu fragment's own, not yet attached.
        val activity = this.activity
        BottomMenu().apply {
            title = activity.getString(R.string.change_cover)
            // Each pair is a label and its handler, listed in display order, and every handler
            // dismisses the menu right after starting its action.
            listFuncs = listOf(
                    Pair(activity.getString(R.string.choose_from_gallary), View.OnClickListener {
                        activity.openGallery()
                        dismiss()
                    }),
                    Pair(activity.getString(R.string.choose_from_taskphoto), View.OnClickListener {
                        ChooseCoverActivity.launch(activity, activity.taskId)
                        dismiss()
                    }),
                    Pair(activity.getString(R.string.take_picture), View.OnClickListener {
                        activity.startCamera()
                        dismiss()
                    })
            )
            show(activity.supportFragmentManager, "bottom_menu")
        }
    }
}
