/*
 * Puts the address and time fields of the detail screen into edit mode. It clears both edited
 * flags, hides the second edit icon, adds a down arrow to each field and makes each field open its
 * picker for the task.
 */
package com.calvonex.photo.activity.Live

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.calvonex.photo.R
import com.calvonex.photo.model.DetailTask

class EditModeClickListener(val activity: LiveDetailActivity, val task: DetailTask) : View.OnClickListener{
    override fun onClick(v: View?) {
        // Both flags are reset on every entry to edit mode, so any edit recorded before this click
        // is forgotten.
        activity.isAddressEdited = false
        activity.isTimeEdited = false
        activity.findViewById<ImageView>(R.id.livedetail_edit2).visibility = View.GONE
        activity.findViewById<TextView>(R.id.livedetail_address).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down, 0)
        activity.findViewById<TextView>(R.id.livedetail_address).setOnClickListener {
            // distincts is read before the address picker opens.
            activity.distincts
            activity.showAddressPicker(task)
        }
        activity.findViewById<TextView>(R.id.livedetail_time).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down, 0)
        activity.findViewById<TextView>(R.id.livedetail_time).setOnClickListener { activity.showDatePicker(task) }
    }
}
