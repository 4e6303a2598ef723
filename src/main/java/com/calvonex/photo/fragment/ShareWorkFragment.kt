/*
 * Shows a bottom-anchored, full-width share sheet for a work item. Listeners in funcs attach by
 * position to four fixed buttons. The sheet is dismissed by the cancel view or by touching outside
 * it.
 */
package com.calvonex.photo.fragment

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.calvonex.photo.R

class ShareWorkFragment : DialogFragment() {


    /**
     * Fill this before the dialog is created, in the order friend, timeline, edit, delete. It
     * holds at most four entries, since a fifth would index past buttons.
     */
    val funcs = mutableListOf<View.OnClickListener>()


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = Dialog(context, R.style.bottom_menu)
        dialog.setContentView(R.layout.bottom_workshare)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window!!
        val wlp = window.attributes

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM
        dialog.window!!.attributes = wlp

        val buttons: List<TextView> = listOf(
                dialog.findViewById(R.id.share_friend), dialog.findViewById(R.id.share_timeline),
                dialog.findViewById(R.id.share_edit), dialog.findViewById(R.id.share_delete))

        funcs.forEachIndexed { index, listener ->
            buttons[index].setOnClickListener(listener)
        }

        dialog.findViewById<TextView>(R.id.share_cancel).setOnClickListener {
            dialog.dismiss()
        }

        return dialog
    }


}
