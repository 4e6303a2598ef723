/*
 * Wraps a View so its size and position can be set through plain setter methods. Width and height
 * go through the view's layout params, which must already exist, and reassigning the params makes
 * the view lay out again.
 */
package com.calvonex.photographer.ptp

import android.view.View

class ViewWrapper(val view: View) {

    fun setWidth(w: Int) {
        val lp = view.getLayoutParams()
        lp.width = w
        view.setLayoutParams(lp)
    }

    fun setHeight(h: Int) {
        val lp = view.getLayoutParams()
        lp.height = h
        view.setLayoutParams(lp)
    }

    /**
     * Property form for Kotlin callers (wrapper.width = ...); it goes through setWidth/setHeight.
     */
    var width: Int
        get() = view.getLayoutParams().width
        /**
         * JvmName avoids a JVM signature clash with the setWidth(Int) method above, and the same
         * holds for height below.
         */
        @JvmName("setWidthProperty") set(w) = setWidth(w)

    var height: Int
        get() = view.getLayoutParams().height
        @JvmName("setHeightProperty") set(h) = setHeight(h)

    fun setTranslationX(translationX: Float) {
        view.setTranslationX(translationX)
    }

    fun setTranslationY(translationY: Float) {
        view.setTranslationY(translationY)
    }

    fun setX(x: Float) {
        view.x = x
    }

    fun setY(y: Float) {
        view.y = y
    }

}
