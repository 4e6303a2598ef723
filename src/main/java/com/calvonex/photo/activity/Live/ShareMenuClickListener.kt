package com.calvonex.photo.activity.Live

import android.app.ProgressDialog
import android.view.View
import com.calvonex.photo.R
import com.calvonex.photo.fragment.LiveShareFragment
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.showConfirmDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Builds the share bottom menu for this task. Each entry is a click listener, shown in the order
 * it is added.
 */
class ShareMenuClickListener(private val activity: LiveDetailActivity, private val task: DetailTask) : View.OnClickListener {

    override fun onClick(view: View?) {
        val bm = LiveShareFragment()
        bm.status = task.status
        // The password title and red colour are set only when a password exists; otherwise the
        // fragment keeps its default title.
        if (!task.password.isNullOrEmpty()) {
            bm.title = activity.getString(R.string.live_password) + task.password
            bm.titleColor = activity.resources.getColor(R.color.red_484c)
        }
        bm.funcs.add(ShareMenuFunc1(this, bm))
        bm.funcs.add(ShareMenuFunc2(this, bm))
        // The finish entry is added only for editable tasks, after the two share entries, so it is
        // always last.
        if (activity.checkTaskEditable()) {
            bm.funcs.add(View.OnClickListener {
                bm.dismiss()
                // The menu is dismissed first. The finish request is sent only after the user
                // confirms; it runs on io and its result is handled on the main thread.
                showConfirmDialog(activity, message = activity.getString(R.string.finish_task_tip)) {
                    val progress = ProgressDialog.show(activity, "", activity.getString(R.string.finishing_task))
                    ApiManager.getInstance().finishTask(activity.taskId_2)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(FinishTaskConsumer(this, progress))
                }
            })
        }
        bm.show(activity.supportFragmentManager, "share_menu")
    }
}
