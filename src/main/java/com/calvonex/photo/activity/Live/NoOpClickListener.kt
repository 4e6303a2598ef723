package com.calvonex.photo.activity.Live

import android.view.View

/**
 * A single shared instance that handles a click by doing nothing.
 */
object NoOpClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
    }
}
