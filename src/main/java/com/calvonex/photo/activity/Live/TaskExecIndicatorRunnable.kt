/*
 * When run, slides the tab indicator to center under the waiting-upload tab.
 */
package com.calvonex.photo.activity.Live

import android.view.View
import android.widget.RadioButton
import com.calvonex.photo.R

class TaskExecIndicatorRunnable(private val activity: TaskExecActivity) : Runnable {
    override fun run() {
        // With the tab at x 100 and width 200, and an indicator width of 80, the target x is 160.
        activity.findViewById<RadioButton>(R.id.title_upload_waiting).let{ activity.animateIndicator(it.x + (it.width - activity.findViewById<View>(R.id.listtitle_indicator).width) / 2) }
    }
}
