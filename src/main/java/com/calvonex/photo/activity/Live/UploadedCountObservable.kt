/*
 * Property delegate that, after each assignment, writes the new uploaded count into the uploaded
 * tab's label.
 */
package com.calvonex.photo.activity.Live

import android.widget.RadioButton
import com.calvonex.photo.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class UploadedCountObservable(initial: Any?, private val activity: TaskExecActivity) : ObservableProperty<Any?>(initial) {

    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        // newValue must be an Int or the cast throws; a count of 3 gives the uploaded string
        // followed by "(3)".
        val n = newValue as Int
        val o = oldValue as Int
        val viewById = activity.findViewById<RadioButton>(R.id.title_uploaded)
        viewById.text = activity.getString(R.string.uploaded) + "(${n})"
    }

}
