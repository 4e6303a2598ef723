/*
 * Asks to confirm deleting a shooting task, then deletes it with deleteShootingTask. On success
 * the result tells the detail page to close, and the task list reloads without the task.
 */
package com.calvonex.photo.activity.Live

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.network.ApiException
import com.calvonex.photo.network.ApiManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeleteTaskActivity : BaseActivity() {
    companion object {
        /**
         * Opened for a result with request code 266, so the caller can check that code in
         * onActivityResult.
         */
        fun launch(ctx: Activity, task: DetailTask) {
            ctx.startActivityForResult(Intent(ctx, DeleteTaskActivity::class.java).putExtra("intent_task", task), 266)
        }
    }

    /**
     * The extra is required. Without it, the first read in onCreate fails on the null.
     */
    val task: DetailTask by lazy { intent.getParcelableExtra<DetailTask>("intent_task")!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deletetask)
        findViewById<TextView>(R.id.titlebar_title).setText(R.string.delete_task)
        findViewById<ImageButton>(R.id.titlebar_back).setOnClickListener { finish() }
        // The confirmation text includes the task's name.
        findViewById<TextView>(R.id.deletetask_content).text = getString(R.string.delete_task_confirm, task.taskName)
        findViewById<TextView>(R.id.right_tv).apply {
            visibility = View.VISIBLE
            setText(R.string.delete)
            // The right title action serves as the confirm button, and only it starts the delete.
            setOnClickListener { delete() }
        }
    }

    fun delete() {
        // The three-argument ProgressDialog.show creates a dialog the user cannot cancel.
        val dialog = ProgressDialog.show(this, "", getString(R.string.deleting_task))
        ApiManager.getInstance().deleteTask(task.shootTaskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dialog.dismiss()
                    showToast(R.string.delete_task_success)
                    // RESULT_OK is the caller's only signal that the task is gone.
                    setResult(Activity.RESULT_OK)
                    finish()
                }, {
                    dialog.dismiss()
                    // Prefers the server's display message for ApiException. On failure the screen
                    // stays open so the user can try again.
                    if (it is ApiException) showToast(it.displayMessage) else showToast(R.string.delete_task_failure)
                })
    }
}
