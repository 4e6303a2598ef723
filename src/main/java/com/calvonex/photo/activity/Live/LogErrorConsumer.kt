/*
 * Rx error consumer that only logs each throwable's message through le.
 */
package com.calvonex.photo.activity.Live

import com.calvonex.photo.utils.le
import io.reactivex.functions.Consumer

object LogErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        le("" + it.message)
    }

}
