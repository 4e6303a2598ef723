/*
 * Handles a failed date-save request: only an ApiException shows its displayMessage as a toast,
 * and other throwables are ignored.
 */
package com.calvonex.photo.activity.Live

import com.calvonex.photo.network.ApiException
import io.reactivex.functions.Consumer

class DateErrorConsumer(private val listener: DatePickerListener) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        if (it is ApiException) {
            listener.activity.showToast(it.displayMessage)
        }
    }
}
