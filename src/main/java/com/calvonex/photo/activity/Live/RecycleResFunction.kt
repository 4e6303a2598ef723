/*
 * Wraps activity.recycleRes as a no-argument callback for places that expect a function.
 */
package com.calvonex.photo.activity.Live

class RecycleResFunction(private val activity: TaskExecActivity)
    : () -> Unit {
    override fun invoke() {
        activity.recycleRes()
    }
}
