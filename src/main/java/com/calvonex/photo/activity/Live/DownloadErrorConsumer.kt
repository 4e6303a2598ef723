/*
 * Logs a throwable's message through le; a null message becomes "null".
 */
package com.calvonex.photo.activity.Live

import com.calvonex.photo.utils.le
import io.reactivex.functions.Consumer

object DownloadErrorConsumer: Consumer<Throwable> {
    override fun accept(it: Throwable) {
        le("" + it.message)
    }
}
