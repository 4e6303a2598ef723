/*
 * Builds a bottom-anchored, full-width action sheet from caller-set fields. Set title, titleColor,
 * colors and listFuncs before the dialog is created, because onCreateDialog reads them once. Each
 * listFuncs entry becomes one row in bottom_container, with a divider between rows. A separate
 * cancel view dismisses the sheet.
 */
package com.calvonex.photo.fragment

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.calvonex.photo.R

class BottomMenu : DialogFragment() {


    /**
     * An empty title hides the title view instead of showing blank text.
     */
    var title = ""
    /**
     * A raw ARGB value passed straight to setTextColor, unlike colors, which holds resource ids.
     */
    var titleColor = Color.parseColor("#999999")
    /**
     * Matched to listFuncs by position. For 3 actions and 1 color, row 0 uses colors[0] and rows 1
     * and 2 fall back to text_66.
     */
    var colors: List<Int>? = null
    var listFuncs: List<Pair<String, View.OnClickListener>>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If listFuncs is null, the dialog is returned without content, window placement or cancel
        // handling.
        var dialog = Dialog(activity, R.style.bottom_menu)
        if (listFuncs != null) {
            dialog.setContentView(R.layout.bottom_menu)

            listFuncs?.forEachIndexed { index, pair ->
                val tv = TextView(activity)
                tv.text = pair.first
                // Entries go through resources.getColor, so they must be color resource ids, not
                // ARGB ints.
                if (colors != null && colors!!.lastIndex >= index) {
                    tv.setTextColor(resources.getColor(colors!![index]))
                } else {
                    tv.setTextColor(resources.getColor(R.color.text_66))
                }
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                tv.setOnClickListener(pair.second)
                tv.gravity = Gravity.CENTER
                tv.setBackgroundResource(R.drawable.white_btn_bg)
                // Row height comes from dp48, or 50 px if the activity is null.
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity?.resources?.getDimensionPixelSize(R.dimen.dp48)
                        ?: 50)
                tv.layoutParams = lp
                dialog.findViewById<LinearLayout>(R.id.bottom_container).addView(tv)

                // Divider between consecutive items
                if (index != listFuncs!!.lastIndex) {
                    val v = View(activity)
                    v.setBackgroundColor(resources.getColor(R.color.view_bg))
                    // The divider height comes from dp1, but the fallback is also 50 px.
                    val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity?.resources?.getDimensionPixelSize(R.dimen.dp1)
                            ?: 50)
                    v.layoutParams = lp
                    dialog.findViewById<LinearLayout>(R.id.bottom_container).addView(v)
                }
            }

            // Widening the window and anchoring it at the bottom turns the dialog into a
            // full-width bottom sheet.
            val window = dialog.window!!
            val wlp = window.attributes

            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.gravity = Gravity.BOTTOM
            dialog.window!!.attributes = wlp

            dialog.findViewById<TextView>(R.id.bottom_cancel).setOnClickListener {

                dialog.dismiss()
            }
            if (title.length > 0)
                dialog.findViewById<TextView>(R.id.bottom_title).text = title
            else
                dialog.findViewById<TextView>(R.id.bottom_title).visibility = View.GONE
            dialog.findViewById<TextView>(R.id.bottom_title).setTextColor(titleColor)
            dialog.setCanceledOnTouchOutside(true)
        }
        return dialog
    }


}
