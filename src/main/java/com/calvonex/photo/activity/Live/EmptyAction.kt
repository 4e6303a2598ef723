/*
 * Action that does nothing, used where a completion callback is required.
 */
package com.calvonex.photo.activity.Live

import io.reactivex.functions.Action

object EmptyAction: Action {
    override fun run() {
    }
}
