/*
 * Opens a full-screen dialog with a ViewPager over the grid's photos when an item is tapped, and
 * wires its back, download, hide and delete buttons. Each tap creates a new three-slot key list
 * and Disposable holder and hands them to the pager adapter, the page listener and the buttons, so
 * they share one state. This listener goes to each of them as the PagerBindContext and
 * HolderBindScope they read.
 */
package com.calvonex.photo.activity.Live

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import com.calvonex.photo.R
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.bigimage_display.*
import kotlin.jvm.internal.Ref

class CameraBigImageClickListener(
        override val adapter: TaskExecActivity.LivePhotoAdapter,
        override val position: Int
) : View.OnClickListener, PagerBindContext, HolderBindScope {
    override val ctx: TaskExecActivity
        get() = adapter.ctx


    /**
     * datas must be non-empty, because the start index takes a modulo by its size; with 5 items
     * and position 3 it is 3 + 2147483645 / 2 = 1073741825.
     */
    override fun onClick(it: View) {
        val dialog = Dialog(adapter.ctx, R.style.fullScreenDialog)
        dialog.setContentView(R.layout.bigimage_display)
        dialog.window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Start near the middle of the looping pager, on the page of the clicked item
        val startIndex = position + (Int.MAX_VALUE - Int.MAX_VALUE % adapter.datas.size()) / 2
        val keyList = arrayListOf("", "", "")
        dialog.bigimage_display.adapter = LivePagerAdapter(dialog, startIndex, keyList, this)
        // One holder, shared by the page listener and the download button, that starts empty.
        val disposableRef = Ref.ObjectRef<Disposable?>()
        disposableRef.element = null
        val pageListener = LivePageChangeListener(dialog, keyList, disposableRef, this)
        dialog.bigimage_display.addOnPageChangeListener(pageListener)
        // The pager adapter selects the shown page again once its key arrives.
        (dialog.bigimage_display.adapter as LivePagerAdapter).pageListener = pageListener

        dialog.bigimage_btn1.tag = startIndex
        dialog.bigimage_display.currentItem = startIndex
        dialog.bigimage_display.offscreenPageLimit = 1
        dialog.bigimage_back.setOnClickListener(DismissDialogClickListener(dialog))
        dialog.bigimage_btn1.setOnClickListener(DownloadClickListener(dialog, keyList, disposableRef, this))
        dialog.bigimage_btn2.setOnClickListener(HideClickListener(dialog, keyList, this))
        dialog.bigimage_btn3.setOnClickListener(DeleteClickListener(dialog, keyList, this))
        dialog.show()
    }
}
