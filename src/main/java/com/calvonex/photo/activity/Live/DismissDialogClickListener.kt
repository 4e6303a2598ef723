/*
 * Closes the given dialog whenever the view it is set on is clicked.
 */
package com.calvonex.photo.activity.Live

import android.app.Dialog
import android.view.View

internal class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(it: View) {
        dialog.dismiss()
    }
}
