/*
 * A property delegate that calls the activity's updateUploadStatus after every assignment, even
 * when the new value equals the old one.
 */
package com.calvonex.photo.activity.Live

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class UploadStatusObservable(initial: Boolean, private val activity: LiveDetailActivity) : ObservableProperty<Boolean>(initial) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        activity.updateUploadStatus()
    }
}
