/*
 * Logs a throwable's message through le, turning a null message into "null".
 */
package com.calvonex.photo.activity.Live

import com.calvonex.photo.utils.le
import io.reactivex.functions.Consumer

object PageSelectErrorConsumer: Consumer<Throwable> {
    override fun accept(it: Throwable) {
        le("" + it.message)
    }
}
