/*
 * Property delegate for the selected watermark position: after every assignment, even one that
 * repeats the current value, it passes the new value to the activity's setWmAndPosition.
 */
package com.calvonex.photo.activity

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class WmPositionObservable(initialValue: Int,
                                    private val activity: WatermarkManageActivity) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        activity.setWmAndPosition(newValue)
    }
}
