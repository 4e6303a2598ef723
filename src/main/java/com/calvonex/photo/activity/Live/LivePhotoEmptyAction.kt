/*
 * An Action that does nothing when run, usable as a no-op.
 */
package com.calvonex.photo.activity.Live

import io.reactivex.functions.Action

object LivePhotoEmptyAction : Action {
    override fun run() {

    }
}
