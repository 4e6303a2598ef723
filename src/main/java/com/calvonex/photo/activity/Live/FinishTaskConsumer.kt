/*
 * Handles a successful finish-task response by ignoring the returned map, closing the progress
 * dialog, marking the task ENDED, showing a confirmation toast and finishing the activity.
 */
package com.calvonex.photo.activity.Live

import android.app.ProgressDialog

import com.calvonex.photo.R

import io.reactivex.functions.Consumer

class FinishTaskConsumer(private val owner: ShareMenuClickListener, private val dialog: ProgressDialog) : Consumer<Map<Any, Any>> {
    override fun accept(t: Map<Any, Any>) {
        dialog.dismiss()
        owner.task.status = "ENDED"
        owner.activity.showToast(R.string.finish_task_success)
        owner.activity.finish()
    }
}
