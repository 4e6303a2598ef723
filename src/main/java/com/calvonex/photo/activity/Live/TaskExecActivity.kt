/*
 * Lazily builds the service connection that ties this screen's upload lists to DataService once
 * the service is bound. On connect, the binder hands over the service. The service is given the
 * current task, and then listeners for resource recycling, camera start and error, incoming
 * image-info batches and finished uploads. Incoming batches are sorted by status into uploading,
 * uploaded and history maps keyed by handle, and the service's handle sets make sure only unseen
 * handles raise the counters. A finished upload moves its entry from uploading to uploaded and
 * asks for the next page when fewer than 20 remain.
 */
package com.calvonex.photo.activity.Live

import android.app.Dialog
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.kyleduo.switchbutton.SwitchButton
import com.lhh.ptrrv.library.PullToRefreshRecyclerView
import com.calvonex.photo.R
import com.calvonex.photo.utils.ld
import com.calvonex.photo.utils.showConfirmDialog

class TaskExecActivity {
    /**
     * Because the delegate is lazy, the dialog is created once, on first access. Both camera
     * listeners share that one instance, so a later camera start can dismiss the error dialog that
     * an earlier error showed.
     */
    private val serviceConnection: ServiceConnection by lazy {
        val cameraNotFoundDialog: Dialog = this@TaskExecActivity.showConfirmDialog(null, getString(R.string.camera_error), false, false) {
        }
        object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                // Once this is null, every later dataService?. call in the listeners does nothing.
                dataService = null
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // Any other binder type is ignored and leaves dataService unchanged.
                if (service is DataService.DataBinder) {
                    dataService = service.service

                    dataService?.currentTask = this@TaskExecActivity.task
                    // The adapters are notified on the UI thread, because Android only allows view
                    // changes from the main thread.
                    dataService?.recycleResListener = {
                        runOnUiThread {
                            uploadingAdapter.notifyDataSetChanged()
                            uploadedAdapter.notifyDataSetChanged()
                            historyAdapter.notifyDataSetChanged()
                        }
                    }

                    dataService?.cameraStartListener = {
                        runOnUiThread { cameraNotFoundDialog.dismiss() }
                    }
                    dataService?.cameraErrorListener = {
                        runOnUiThread { cameraNotFoundDialog.show() }
                    }
                    // ningCount and edCount count only handles not already in the service's sets,
                    // so the totals grow only by new images. testNing and testEd count every item
                    // of that status. Example: three status-1 items, one already known, give
                    // ningCount 2 and testNing 3.
                    dataService?.receivedImageInfoListener = { it ->
                        var ningCount = 0
                        var edCount = 0
                        var historyCount = 0
                        var testNing = 0
                        var testEd = 0

                        it.forEach {
                            when (it.status) {
                                0 -> {
                                    // The !! throws if the service or its uploadingHandles set is
                                    // null.
                                    if (!dataService?.uploadingHandles!!.contains(it.handle)) {
                                        ningCount++
                                    }
                                    testNing++
                                    uploadingList.put(it.handle, it)
                                    if (it.status == 1) {
                                        dataService?.upload(it.handle)
                                    }

                                }
                                // A status-1 handle is added to uploadingHandles the first time it
                                // is seen, and an upload is requested for every status-1 item.
                                1 -> {
                                    if (!dataService?.uploadingHandles!!.contains(it.handle)) {
                                        ningCount++
                                        dataService?.uploadingHandles?.add(it.handle)
                                    }
                                    testNing++

                                    uploadingList.put(it.handle, it)
                                    if (it.status == 1) {
                                        dataService?.upload(it.handle)
                                    }

                                }
                                2 -> {
                                    // The uploadedHandles set keeps edCount from counting a handle
                                    // twice across batches.
                                    if (!dataService?.uploadedHandles!!.contains(it.handle)) {
                                        edCount++
                                        dataService?.uploadedHandles?.add(it.handle)
                                    }
                                    testEd++

                                    uploadedList.put(it.handle, it)
                                }
                                else -> {
                                    // Every other status goes to the history map, with no check
                                    // for duplicates.
                                    historyCount++
                                    historyList.put(it.handle, it)
                                }
                            }
                        }


                        // 回到主线程刷新列表
                        findViewById<PullToRefreshRecyclerView>(R.id.list_waitupload).post {
                            uploadingAdapter.notifyDataSetChanged()
                            uploadedAdapter.notifyDataSetChanged()
                            historyAdapter.notifyDataSetChanged()

                            // The counters change inside the posted block, so they are only
                            // touched on the main thread.
                            uploadingCount += ningCount
                            uploadedCount += edCount

                            // Load-more is ended only for lists that received items in this batch,
                            // even if all of those items were duplicates.
                            if (testNing > 0) {
                                findViewById<PullToRefreshRecyclerView>(R.id.list_waitupload).setOnLoadMoreComplete()
                                findViewById<PullToRefreshRecyclerView>(R.id.list_waitupload).onFinishLoading(true, false)
                            }
                            if (testEd > 0) {
                                findViewById<PullToRefreshRecyclerView>(R.id.list_uploaded).setOnLoadMoreComplete()

                                findViewById<PullToRefreshRecyclerView>(R.id.list_uploaded).onFinishLoading(true, false)
                            }
                            if (historyCount > 0) {
                                findViewById<PullToRefreshRecyclerView>(R.id.list_camerahistory).setOnLoadMoreComplete()
                                findViewById<PullToRefreshRecyclerView>(R.id.list_camerahistory).onFinishLoading(true, false)
                            }

                        }


                    }

                    // The callback receives a handle and acts only if that handle is still in
                    // uploadingList.
                    dataService?.uploadImgCompleteListener = {
                        ld("上传完毕回调。。。")
                        if (uploadingList.indexOfKey(it) >= 0) {
                            ld("正在更新列表")
                            val data = uploadingList.get(it)
                            // The status is set to 2 so the moved entry matches what the uploaded
                            // list holds.
                            data.status = 2
                            uploadedList.put(it, data)
                            if (dataService?.uploadedHandles?.contains(it) == false) {
                                dataService?.uploadedHandles?.add(it)
                            }
                            uploadingList.remove(it)
                            // The handle leaves uploadingHandles only after uploadedHandles is
                            // confirmed to contain it.
                            if (dataService?.uploadedHandles?.contains(it) == true) {
                                dataService?.uploadingHandles?.remove(it)
                            }

                            // Example: 20 entries drop to 19 after the removal, so the next page
                            // is requested as currentPage_ing + 1 with a second argument of 1. If
                            // currentPage_ing is null, page 1 is requested.
                            if (uploadingList.size() < 20) {
                                dataService?.loadImage((dataService?.currentPage_ing ?: 0) + 1, 1)
                            }
                            uploadedAdapter.notifyDataSetChanged()
                            uploadingAdapter.notifyDataSetChanged()

                            ld("---  --")
                            uploadingCount--
                            uploadedCount++

                        } else {
                            // indexOfKey returns a negative value here, and it is logged together
                            // with the handle.
                            ld("上传中列表里没有这一项了？？！！。。。" + uploadingList.indexOfKey(it) + " + " + it)
                        }


                    }


                    if (dataService != null) {
                        // The auto-upload flag is copied from the switch only once, at connect
                        // time.
                        dataService?.auto_uploading = findViewById<SwitchButton>(R.id.task_exec_autoupload).isChecked


                    }
                }
            }
        }
    }
}
