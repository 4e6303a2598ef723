/*
 * Makes the read-only name field editable and saves the new name when the keyboard's Done action
 * fires. A click enables and focuses the field, opens the soft keyboard, puts the cursor at the
 * end and hides the first edit icon. On Done, a request is sent only if the text differs from the
 * task's name, and the field returns to read-only either way.
 */
package com.calvonex.photo.activity.Live

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.calvonex.photo.R
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.network.ApiException
import com.calvonex.photo.network.ApiManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NameEditClickListener(val activity: LiveDetailActivity, val task: DetailTask) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<EditText>(R.id.livedetail_name).isEnabled = true
        activity.findViewById<EditText>(R.id.livedetail_name).requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(activity.findViewById<EditText>(R.id.livedetail_name), InputMethodManager.SHOW_IMPLICIT)
        activity.findViewById<EditText>(R.id.livedetail_name).setSelection(activity.findViewById<EditText>(R.id.livedetail_name).length())
        activity.findViewById<ImageView>(R.id.livedetail_edit1).visibility = View.GONE
        // The listener is set again on every click and replaces the previous one, so a single Done
        // triggers at most one save.
        activity.findViewById<EditText>(R.id.livedetail_name).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (activity.findViewById<EditText>(R.id.livedetail_name).text.toString() != task.taskName) {
                        // fall back to the creation time when no shooting time is planned
                        val dt = activity.sdfTz.parse(if (task.planShootTime.isNullOrEmpty()) task.createTime else task.planShootTime)
                        // The address parts, sale model and price are resent unchanged along with
                        // the parsed time. The request runs on the io scheduler and its result is
                        // handled on the main thread. task.taskName changes only on success, so
                        // after a failure the next Done compares against the old name again. Only
                        // ApiException errors produce a message.
                        ApiManager.getInstance().editTask(activity.taskId,
                                activity.findViewById<EditText>(R.id.livedetail_name).text.toString(),
                                task.address1,
                                task.address2,
                                task.address3,
                                task.saleModel,
                                task.salePrice,
                                dt.time
                        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                                { task.taskName = activity.findViewById<EditText>(R.id.livedetail_name).text.toString()
                                activity.showToast(R.string.edit_info_success)},
                                { if (it is ApiException) activity.showToast(it.displayMessage) }
                        )
                    }
                    // The keyboard is closed and the field disabled before the request finishes,
                    // and also when the name is unchanged, so the screen leaves edit mode at once.
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(activity.findViewById<EditText>(R.id.livedetail_name).windowToken, 0)
                    activity.findViewById<EditText>(R.id.livedetail_name).isEnabled = false
                    activity.findViewById<ImageView>(R.id.livedetail_edit1).visibility = View.VISIBLE
                    return true
                }
                // Other editor actions return false and are left to default handling.
                return false
            }
        })
    }
}
