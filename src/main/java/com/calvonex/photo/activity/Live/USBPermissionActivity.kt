/*
 * Closes itself as soon as it is created, without showing any content.
 */
package com.calvonex.photo.activity.Live

import android.os.Bundle

import com.calvonex.photo.activity.BaseActivity

class USBPermissionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        finish()
    }
}
