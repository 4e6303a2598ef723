/*
 * Lets the user pick an image from the gallery: each click first asks for storage write
 * permission, and the system picker opens only once it is granted.
 */
package com.calvonex.photo.activity

import android.Manifest
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import com.tbruyelle.rxpermissions2.RxPermissions

internal class PickImageClickListener(private val activity: WatermarkManageActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    // A denied permission emits false, so the click then does nothing.
                    if (it) {
                        val i = Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        // The chosen image comes back to the activity's onActivityResult tagged
                        // with request code 0x102.
                        activity.startActivityForResult(i, 0x102)
                    }
                }
    }
}
