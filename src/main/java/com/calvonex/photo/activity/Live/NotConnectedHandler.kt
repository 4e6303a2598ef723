/*
 * Puts the task screen into its not-connected state by showing the banner, the list cover and the
 * camera-not-found dialog. Tapping the banner retries by calling initData.
 */
package com.calvonex.photo.activity.Live

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calvonex.photo.R

class NotConnectedHandler(
        private val activity: TaskExecActivity,
        private val cameraNotFoundDialog: Dialog
) : () -> Unit {
    override fun invoke() {
        activity.findViewById<TextView>(R.id.task_exec_notconnected).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.task_exec_notconnected).setOnClickListener {
            activity.initData()
        }
        activity.findViewById<View>(R.id.list_cover).visibility = View.VISIBLE
        // Show the dialog once the content view is attached
        (activity.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.post {
            // This check keeps repeated calls from showing the dialog twice.
            if (!cameraNotFoundDialog.isShowing)
                cameraNotFoundDialog.show()
        }
    }
}
