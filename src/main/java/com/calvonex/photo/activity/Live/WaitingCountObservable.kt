/*
 * Property delegate that, after each assignment, writes the new waiting count into the waiting
 * tab's label.
 */
package com.calvonex.photo.activity.Live

import android.widget.RadioButton
import com.calvonex.photo.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class WaitingCountObservable(initial: Any?, private val activity: TaskExecActivity) : ObservableProperty<Any?>(initial) {

    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        // newValue must be an Int or the cast throws; a count of 5 gives the new-image string
        // followed by "(5)".
        val n = newValue as Int
        val o = oldValue as Int
        val viewById = activity.findViewById<RadioButton>(R.id.title_upload_waiting)
        viewById.text = activity.getString(R.string.new_image) + "(${n})"
    }

}
