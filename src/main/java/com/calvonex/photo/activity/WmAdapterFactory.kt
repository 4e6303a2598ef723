/*
 * Builds the watermark list adapter for WatermarkManageActivity and wires its two position
 * callbacks to state shared with the activity: the wms list, the adapter and currentPos. The first
 * callback stores the given position in currentPos. The second deletes the item at that position,
 * either at once if it has no server id, or after a confirmation dialog and a server delete call
 * that runs on the io scheduler and reports back on the main thread. Each successful delete resets
 * currentPos to 0.
 */
package com.calvonex.photo.activity

import android.app.ProgressDialog
import com.calvonex.photo.R
import com.calvonex.photo.network.ApiException
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.showConfirmDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class WmAdapterFactory(private val activity: WatermarkManageActivity) : Function0<WatermarkManageActivity.WMItemAdapter> {
    override fun invoke(): WatermarkManageActivity.WMItemAdapter {
        // The adapter is given activity.wms itself, so removeAt below changes what it shows, and
        // notifyDataSetChanged makes it redraw.
        return WatermarkManageActivity.WMItemAdapter(activity, activity.wms,
                { position -> activity.currentPos = position },
                { position ->
                    // Watermarks not yet saved on the server are removed locally only
                    if (activity.wms[position].watermark_id.isNullOrEmpty()) {
                        activity.wms.removeAt(position)
                        activity.adapter.notifyDataSetChanged()
                        // Reset to 0 because the old index may now be past the end, e.g. removing
                        // index 2 from a list of 3 leaves only indices 0 and 1.
                        activity.currentPos = 0
                    } else {
                        showConfirmDialog(activity, activity.getString(R.string.tip),
                                activity.getString(R.string.confirm_delete_watermark)) {
                            val dialog = ProgressDialog.show(activity, "",
                                    activity.getString(R.string.deleteing_watermark))
                                ApiManager.getInstance().deleteWatermark(activity.wms[position].watermark_id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        dialog.dismiss()
                                        // The item leaves wms only after the server confirms, so a
                                        // failed delete keeps the list unchanged.
                                        activity.wms.removeAt(position)
                                        activity.adapter.notifyDataSetChanged()
                                        activity.currentPos = 0
                                    }, {
                                        dialog.dismiss()
                                        // Only ApiException failures show a message; any other
                                        // error just closes the dialog.
                                        if (it is ApiException) {
                                            activity.showToast(it.displayMessage)
                                        }
                                    })
                            }
                        }
                    })
    }
}
