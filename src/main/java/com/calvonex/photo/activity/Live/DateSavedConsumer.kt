/*
 * Handles a successful date-save request. It records the chosen date on the task, shows it on
 * screen and marks the time as edited. The response map is not read. If the address was edited
 * earlier, both fields stop taking clicks and lose their drawables, and the second edit icon
 * appears.
 */
package com.calvonex.photo.activity.Live

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calvonex.photo.R
import io.reactivex.functions.Consumer
import java.util.Date

class DateSavedConsumer(private val listener: DatePickerListener, private val date: Date) : Consumer<Map<Any, Any>> {
    override fun accept(it: Map<Any, Any>) {
        // The date is stored in sdfTz form because the address edit parses planShootTime with that
        // same format, while the label uses sdf.
        listener.task.planShootTime = listener.activity.sdfTz.format(date)
        listener.activity.findViewById<TextView>(R.id.livedetail_time).text = listener.activity.sdf.format(date)
        listener.activity.showToast(R.string.edit_task_time_success)
        listener.activity.isTimeEdited = true
        if (listener.activity.isAddressEdited) {
            listener.activity.findViewById<TextView>(R.id.livedetail_address).setOnClickListener(null)
            listener.activity.findViewById<TextView>(R.id.livedetail_time).setOnClickListener(null)
            listener.activity.findViewById<TextView>(R.id.livedetail_address).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            listener.activity.findViewById<TextView>(R.id.livedetail_time).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
            listener.activity.findViewById<ImageView>(R.id.livedetail_edit2).visibility = View.VISIBLE
        }
    }
}
