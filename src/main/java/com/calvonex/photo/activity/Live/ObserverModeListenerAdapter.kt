/*
 * Adapts a Kotlin lambda to ObserverModeListener by handing each toUpate bundle, even a null one,
 * straight to it.
 */
package com.calvonex.photo.activity.Live

import android.os.Bundle

import com.calvonex.photo.app.ObserverModeListener

class ObserverModeListenerAdapter(private val function: (data: Bundle?) -> Unit) : ObserverModeListener {
    override fun toUpate(data: Bundle?) {
        function(data)
    }
}
