/*
 * Error handler that silently swallows any throwable and writes no log.
 */
package com.calvonex.photo.activity.Live

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer: Consumer<Throwable> {
    override fun accept(it: Throwable) {
    }
}
