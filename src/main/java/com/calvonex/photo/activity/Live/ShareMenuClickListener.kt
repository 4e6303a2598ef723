/*
 * Builds and shows the share menu for a task when the view is clicked. Entries are added to the
 * fragment's funcs list in order: two image-sharing handlers, a link copy, and a finish-task
 * action that appears only when the activity reports the task as editable. A non-empty password
 * becomes the menu title in red. Finishing asks for confirmation, shows a progress dialog and
 * sends the finish request, passing the dialog to FinishTaskConsumer.
 */
package com.calvonex.photo.activity.Live

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.calvonex.photo.R
import com.calvonex.photo.fragment.LiveShareFragment
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.showConfirmDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShareMenuClickListener(val activity: LiveDetailActivity, val task: DetailTask) : View.OnClickListener {

    override fun onClick(view: View?) {
        val bm = LiveShareFragment()
        bm.status = task.status
        if (!task.password.isNullOrEmpty()) {
            bm.title = activity.getString(R.string.live_password) + task.password
            bm.titleColor = activity.resources.getColor(R.color.red_484c)
        }
        bm.funcs.add(ShareImageClickListener(this, bm))
        bm.funcs.add(ShareImageFlaggedClickListener(this, bm))
        // Third entry: copy the live link to the clipboard.
        bm.needCopyLink = true
        bm.funcs.add(View.OnClickListener {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The link is built from shootTaskId and a flag that is true when shoot_activity_id is
            // set.
            clipboard.primaryClip = ClipData.newPlainText("link", activity.generLiveUrl(task.shootTaskId, !task.shoot_activity_id.isNullOrEmpty()))
            activity.showToast(R.string.copy_to_clipboard)
            bm.dismiss()
        })
        if (activity.checkTaskEditable()) {
            bm.funcs.add(View.OnClickListener {
                // The menu closes before the confirmation dialog opens, whatever the user answers.
                bm.dismiss()
                showConfirmDialog(activity, content = activity.getString(R.string.finish_task_tip)) {
                    // The progress dialog is handed to FinishTaskConsumer, which receives the
                    // request's result.
                    val progress = ProgressDialog.show(activity, "", activity.getString(R.string.finishing_task))
                    ApiManager.getInstance().finishTask(activity.taskId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(FinishTaskConsumer(this, progress))
                }
            })
        }
        bm.show(activity.supportFragmentManager, "share_menu")
    }
}
