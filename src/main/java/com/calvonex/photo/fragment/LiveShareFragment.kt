/*
 * Shows a bottom share sheet whose buttons depend on needCopyLink and status. Set these fields and
 * the listeners in funcs before the dialog is created. Listeners are attached by position to the
 * buttons that are active.
 */
package com.calvonex.photo.fragment

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import com.calvonex.photo.R

class LiveShareFragment : DialogFragment() {


    var title = ""
    var titleColor = Color.parseColor("#999999")
    /**
     * Bound in order. With needCopyLink, the order is friend, timeline, link, finish; without it,
     * friend, timeline, finish. So funcs[2] is the link action in one case and the finish action
     * in the other.
     */
    val funcs = mutableListOf<View.OnClickListener>()
    var needCopyLink = false
    /**
     * The default "ENDED" hides the finish button unless a caller sets another status.
     */
    var status = "ENDED"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = Dialog(context, R.style.bottom_menu)
        dialog.setContentView(R.layout.bottom_liveshare)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window!!
        val wlp = window.attributes

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM
        dialog.window!!.attributes = wlp

        // The copy-link row is shown only here; otherwise it keeps the visibility from the layout.
        if (needCopyLink) {
            val layout = dialog.findViewById<RelativeLayout>(R.id.share_link_rl)

            layout.visibility = View.VISIBLE
        }

        var buttons : List<TextView>
        if (needCopyLink) {
             buttons = listOf(
                    dialog.findViewById(R.id.share_friend), dialog.findViewById(R.id.share_timeline),
                    dialog.findViewById(R.id.share_link), dialog.findViewById(R.id.share_finish))
        } else {
             buttons = listOf(
                    dialog.findViewById(R.id.share_friend), dialog.findViewById(R.id.share_timeline),
                   dialog.findViewById(R.id.share_finish))
        }

        // funcs must not hold more entries than buttons, or indexing throws. Fewer entries leave
        // the trailing buttons without listeners.
        funcs.forEachIndexed{ index, listener ->
            buttons[index].setOnClickListener(listener)
        }
        // The finish button is only hidden, so a listener bound to it at index 2 or 3 stays
        // attached.
        if (status=="ENDED"){
            dialog.findViewById<TextView>(R.id.share_finish).visibility = View.GONE
        }

        // An empty title leaves the layout's own text, whereas BottomMenu hides the view.
        if (title.length > 0)
            dialog.findViewById<TextView>(R.id.bottom_title).text = title
        dialog.findViewById<TextView>(R.id.bottom_title).setTextColor(titleColor)


        dialog.findViewById<TextView>(R.id.share_cancel).setOnClickListener {
            dialog.dismiss()
        }

        return dialog
    }


}
