/*
 * Keeps the three title tabs in step with the ViewPager. When a page is selected, its radio button
 * is checked and the indicator slides under it. Scroll callbacks do nothing.
 */
package com.calvonex.photo.activity.Live

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RadioButton
import com.calvonex.photo.R

class TaskExecPageListener(private val activity: TaskExecActivity) : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Pages 0, 1 and 2 map to the waiting, camera history and uploaded tabs, and any other
        // position changes nothing.
        when (position) {
            0 -> {
                activity.findViewById<RadioButton>(R.id.title_upload_waiting).isChecked = true
                // The target is tab x plus half of (tab width minus indicator width). With the tab
                // at 300, width 120 and indicator 60, the target is 330.
                activity.findViewById<RadioButton>(R.id.title_upload_waiting).let{ activity.animateIndicator(it.x + (it.width - activity.findViewById<View>(R.id.listtitle_indicator).width) / 2) }
            }
            1 -> {
                activity.findViewById<RadioButton>(R.id.title_camera_history).isChecked = true
                activity.findViewById<RadioButton>(R.id.title_camera_history).let{ activity.animateIndicator(it.x + (it.width - activity.findViewById<View>(R.id.listtitle_indicator).width) / 2) }
            }
            2 -> {
                activity.findViewById<RadioButton>(R.id.title_uploaded).isChecked = true
                activity.findViewById<RadioButton>(R.id.title_uploaded).let{ activity.animateIndicator(it.x + (it.width - activity.findViewById<View>(R.id.listtitle_indicator).width) / 2) }
            }
        }
    }
}
