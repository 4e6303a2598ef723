/*
 * Wraps a lambda as a Qiniu upload cancellation signal, casting its result to Boolean.
 */
package com.calvonex.photo.activity.Live

import com.qiniu.android.storage.UpCancellationSignal

internal class UpCancellationSignalAdapter(private val function: () -> Any?) : UpCancellationSignal {
    override fun isCancelled(): Boolean {
        return function() as Boolean
    }
}
