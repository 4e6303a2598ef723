package com.calvonex.photo.activity.Live

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calvonex.photo.R

class NotConnectedHandler(
        private val outer: ServiceConnectionHandler
) : () -> Unit {
    override fun invoke() {
        outer.outer.outer.findViewById<TextView>(R.id.task_exec_notconnected).visibility = View.VISIBLE
        // Tapping the not-connected notice calls initData to retry.
        outer.outer.outer.findViewById<TextView>(R.id.task_exec_notconnected).setOnClickListener {
            outer.outer.outer.initData()
        }
        outer.outer.outer.findViewById<View>(R.id.list_cover).visibility = View.VISIBLE
        // Show the dialog once the content view is attached
        (outer.outer.outer.findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.post {
            // The check stops the dialog being shown twice if this handler runs again.
            if (!outer.cameraNotFoundDialog.isShowing)
                outer.cameraNotFoundDialog.show()
        }
    }
}
