/*
 * Sets how a shooting task's live link sells its photos: free, or per image at a price. Saved with
 * editShootingTask, which resends the task's other fields as they stand.
 */
package com.calvonex.photo.activity.Live

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.model.DetailTask
import com.calvonex.photo.network.ApiException
import com.calvonex.photo.network.ApiManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.TimeZone

fun launchLinkTypeActivity(ctx: Activity, task: DetailTask) {
    // Opened for a result with request code 267.
    ctx.startActivityForResult(Intent(ctx, LinkTypeActivity::class.java).putExtra("intent_task", task), 267)
}

class LinkTypeActivity : BaseActivity() {
    /**
     * The extra is required, and a missing task fails on first access.
     */
    val task: DetailTask by lazy { intent.getParcelableExtra<DetailTask>("intent_task")!! }
    /**
     * Parses the task's UTC timestamps, which carry milliseconds and a literal Z.
     */
    val sdfTz = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_linktype)
        findViewById<TextView>(R.id.titlebar_title).setText(R.string.link_type)
        findViewById<ImageButton>(R.id.titlebar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.right_tv).apply {
            visibility = View.VISIBLE
            setText(R.string.save)
            setOnClickListener { save() }
        }
        // Only the exact value "PER_IMAGE" counts as per image. Any other value, null included,
        // shows as free.
        val perImage = task.saleModel == "PER_IMAGE"
        findViewById<RadioButton>(if (perImage) R.id.linktype_per_image else R.id.linktype_free).isChecked = true
        // The price field is filled and shown only for per-image tasks.
        findViewById<EditText>(R.id.linktype_price).setText(if (perImage) task.salePrice.toString() else "")
        findViewById<EditText>(R.id.linktype_price).visibility = if (perImage) View.VISIBLE else View.GONE
        // Switching modes only shows or hides the price field. A price typed in and then hidden
        // stays in the field.
        findViewById<RadioGroup>(R.id.linktype_group).setOnCheckedChangeListener { _, id ->
            findViewById<EditText>(R.id.linktype_price).visibility = if (id == R.id.linktype_per_image) View.VISIBLE else View.GONE
        }
    }

    fun save() {
        val perImage = findViewById<RadioGroup>(R.id.linktype_group).checkedRadioButtonId == R.id.linktype_per_image
        // Empty or unparsable text becomes 0. For example, "12.5" gives 12.5f, while "abc" gives
        // 0f and is then rejected when per image is selected.
        val price = findViewById<EditText>(R.id.linktype_price).text.toString().toFloatOrNull() ?: 0f
        // Selling per image needs a price above zero.
        if (perImage && price <= 0f) {
            showToast(R.string.price_required)
            return
        }
        // Uses planShootTime, or createTime when planShootTime is null or empty, converted to
        // epoch milliseconds.
        val plan = sdfTz.parse(if (task.planShootTime.isNullOrEmpty()) task.createTime else task.planShootTime).time
        val dialog = ProgressDialog.show(this, "", getString(R.string.updating_taskinfo))
        // Sends the name and the three address fields back unchanged, so only the sale model and
        // the price change. A free task sends 0 whatever the field holds.
        ApiManager.getInstance().editTask(task.shootTaskId, task.taskName, task.address1, task.address2, task.address3,
                if (perImage) "PER_IMAGE" else "FREE", if (perImage) price else 0f, plan)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dialog.dismiss()
                    showToast(R.string.update_info_success)
                    // The result carries the saved model and price back to the caller.
                    setResult(Activity.RESULT_OK, Intent().putExtra("intent_sale_model", if (perImage) "PER_IMAGE" else "FREE")
                            .putExtra("intent_sale_price", if (perImage) price else 0f))
                    finish()
                }, {
                    dialog.dismiss()
                    // On failure the screen stays open with the user's choice intact.
                    if (it is ApiException) showToast(it.displayMessage) else showToast(R.string.update_info_failure)
                })
    }
}
