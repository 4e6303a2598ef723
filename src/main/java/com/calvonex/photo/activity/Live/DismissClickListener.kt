/*
 * Closes the dialog it was given whenever an attached view is clicked.
 */
package com.calvonex.photo.activity.Live

import android.app.Dialog
import android.view.View

class DismissClickListener(val dialog: Dialog): View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
