/*
 * Turns a province, city and district choice from an options picker into an edit request for the
 * task, then updates the shown address and the task's stored address fields. The three picker
 * indices index the activity's nested lists: provinces by the first index, cities by the first
 * two, districts by all three. The activity's isAddressEdited and isTimeEdited flags are shared
 * with the date-saving path. Whichever of the two edits succeeds second removes both click
 * listeners and drawables and reveals the second edit icon.
 */
package com.calvonex.photo.activity.Live

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.calvonex.photo.R
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.network.ApiException
import com.calvonex.photo.network.ApiManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddressPickerListener(private val activity: LiveDetailActivity, private val task: DetailTask) : OptionsPickerView.OnOptionsSelectListener {

    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
        val pid = activity.provinces[options1]
        val cid = activity.citys[options1][options2]
        val did = activity.distincts[options1][options2][options3]
        // The start date sent with the edit is planShootTime, or createTime when that is null or
        // empty, parsed with sdfTz into epoch milliseconds.
        val startDate = activity.sdfTz.parse(if (task.planShootTime.isNullOrEmpty()) task.createTime else task.planShootTime).time
        // The name, sale model and price are resent as the task already holds them, so only the
        // three area ids change.
        ApiManager.getInstance().editTask(activity.taskId, task.taskName, pid.area_id, cid.area_id, did.area_id, task.saleModel, task.salePrice, startDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The three names are joined with no separator between them.
                    activity.findViewById<TextView>(R.id.livedetail_address).text = pid.area_name + cid.area_name + did.area_name
                    task.address1 = pid.area_id
                    task.address1Name = pid.area_name
                    task.address2 = cid.area_id
                    task.address2Name = cid.area_name
                    task.address3 = did.area_id
                    task.address3Name = did.area_name
                    activity.showToast(R.string.edit_info_success)
                    // The flag is set before the check, so if the time was saved earlier, this
                    // success is the one that locks both fields.
                    activity.isAddressEdited = true
                    if (activity.isTimeEdited) {
                        activity.findViewById<TextView>(R.id.livedetail_address).setOnClickListener(null)
                        activity.findViewById<TextView>(R.id.livedetail_time).setOnClickListener(null)
                        activity.findViewById<ImageView>(R.id.livedetail_edit2).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.livedetail_address).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        activity.findViewById<TextView>(R.id.livedetail_time).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                }, {
                    // Only ApiException errors produce a toast; any other failure is ignored.
                    if (it is ApiException) {
                        activity.showToast(it.displayMessage)
                    }
                })
    }

}
