/*
 * Shows the upload steps before a task runs over a USB connection. Pressing the enter button
 * stores the "don't show again" choice in the default preferences when its box is checked, then
 * looks for attached USB devices: with none it shows a toast, otherwise it opens TaskExecActivity
 * with the task from the intent and closes this screen.
 */
package com.calvonex.photo.activity.Live

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Bundle

import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.utils.ToastUtil

import kotlinx.android.synthetic.main.activity_uploadtip.*

class UploadTipActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uploadtip)
        initView()
    }

    private fun initView() {
        titlebar_back.setOnClickListener { finish() }
        titlebar_title.setText(R.string.upload_step)
        tip_enter.setOnClickListener {
            tip_not_shown.let {
                if (it.isChecked) {
                    val sp = getSharedPreferences("default", Context.MODE_PRIVATE)
                    // The flag is saved before the USB check, so it persists even when no device
                    // is found; commit writes synchronously.
                    sp.edit().putBoolean("sp_otgtip", true).commit()
                }
            }
            val usbManger = getSystemService(Context.USB_SERVICE) as UsbManager
            if (usbManger.deviceList.isEmpty()) {
                ToastUtil.showToast(this, R.string.no_camera)
            } else {
                // Needs the intent_task extra that launchUploadTipActivity sets; without extras
                // this line throws.
                val task = intent.extras!!.get("intent_task") as DetailTask
                TaskExecActivity.launchTaskExecActivity(this, task)
                finish()
            }
        }

    }

    companion object {
        fun launchUploadTipActivity(context: Context, task: DetailTask) {
            val i = Intent(context, UploadTipActivity::class.java)
            i.putExtra("intent_task", task)
            context.startActivity(i)

        }
    }


}
