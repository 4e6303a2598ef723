/*
 * Reacts to a date picked in a TimePickerView by sending the task's current fields to the API
 * again with the new time in epoch milliseconds. The call runs on the IO scheduler, and its
 * outcome arrives on the main thread at DateSavedConsumer or DateErrorConsumer, which both
 * receive this listener.
 */
package com.calvonex.photo.activity.Live

import android.view.View

import com.bigkoo.pickerview.TimePickerView
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.network.ApiManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date

class DatePickerListener(val activity: LiveDetailActivity, val task: DetailTask) : TimePickerView.OnTimeSelectListener {
    override fun onTimeSelect(date: Date?, v: View?) {
        ApiManager.getInstance().editTask(activity.taskId, task.taskName, task.address1, task.address2, task
                .address3, task.saleModel, task.salePrice, date!!.time)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DateSavedConsumer(this, date), DateErrorConsumer(this))
    }
}
