/*
 * Adapts a Boolean-returning lambda to Qiniu's upload cancellation signal interface.
 */
package com.calvonex.photo.service

import com.qiniu.android.storage.UpCancellationSignal

internal class UpCancellationSignalWrapper(private val function: () -> Boolean) : UpCancellationSignal {

    /**
     * 是否取消上传
     * @return true, 取消; false, 不取消
     */
    override fun isCancelled(): Boolean {
        // The lambda is called again on every check, so cancellation follows its current result.
        return function.invoke()
    }

}
