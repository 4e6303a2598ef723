/*
 * A property delegate that calls the activity's loadPhotos with the new value after every
 * assignment, even when the value is unchanged.
 */
package com.calvonex.photo.activity.Live

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class LoadPhotosObservable(initial: Int, private val activity: LiveDetailActivity) : ObservableProperty<Int>(initial) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        activity.loadPhotos(newValue)
    }
}
