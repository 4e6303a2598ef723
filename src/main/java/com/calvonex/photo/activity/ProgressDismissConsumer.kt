/*
 * Closes the given progress dialog once an Rx stream delivers its result map, ignoring the map's
 * contents.
 */
package com.calvonex.photo.activity

import android.app.ProgressDialog
import io.reactivex.functions.Consumer

internal class ProgressDismissConsumer(private val dialog: ProgressDialog) : Consumer<MutableMap<Any, Any>> {
    override fun accept(result: MutableMap<Any, Any>) {
        dialog.dismiss()
    }
}
