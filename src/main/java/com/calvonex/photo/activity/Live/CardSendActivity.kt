/*
 * Hands out a numbered range of cards for the task whose id arrives in the "intent_taskId" extra.
 * A 12-digit start code is typed or scanned as dddd-dddd-dddd. Once it is complete, its digits
 * become start_code and the count field is unlocked and set to 1. Each count change derives
 * end_code as start_code + count - 1 and writes it, via doubleToCode, into the end field. Any text
 * in the end field enables the handout button, which posts the range through ApiManager on the io
 * scheduler and reports the result on the main thread.
 */
package com.calvonex.photo.activity.Live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.app.ProgressDialog
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.ld
import com.calvonex.photo.utils.le
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.regex.Pattern

/*
 * Starts the card screen for a task id and formats numeric card codes as dddd-dddd-dddd text.
 */
fun launchCardSendActivity(ctx: Context, taskId: String) {
    ctx.startActivity(Intent(ctx, CardSendActivity::class.java).putExtra("intent_taskId", taskId))
}

fun doubleToCode(input: Double): String {
    val codeToString = StringBuilder()
    // Values below 10^11 are padded by adding 10^11, and the leading 1 is then replaced with 0:
    // 123 becomes 100000000123, then 0000-0000-0123.
    if (input < 100000000000) {
        val num = String.format("%.0f", 100000000000+input)
        codeToString.append(num).insert(8, "-").insert(4, "-")
        codeToString.replace(0, 1, "0")
    } else {
        val num = String.format("%.0f", input)
        codeToString.append(num).insert(8, "-").insert(4, "-")
    }
    return codeToString.toString()
}

/**
- 开放打卡发卡界面
- Intent_taskId
 */
class CardSendActivity : BaseActivity() {
    /**
     * Number of cards parsed from the count field; it feeds the end_code arithmetic and is sent
     * with the request.
     */
    var count = 0.0
    val taskID by lazy{ intent.getStringExtra("intent_taskId") }
    /**
     * Codes as plain numbers; -1.0 until a complete start code has been parsed and a count
     * applied.
     */
    var start_code = -1.0
    var end_code = -1.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cardsend)
        initView()
    }

    private fun initView() {
        findViewById<ImageButton>(R.id.titlebar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titlebar_title).setText(R.string.card_checkin_title)
        findViewById<ImageView>(R.id.card_num_scan).setOnClickListener {
            this.startActivityForResult(Intent(this, ScanActivity::class.java), 0x101)
        }

        // Locked until the start watcher has parsed a full start code, so the user cannot enter a
        // count against the initial -1.
        findViewById<EditText>(R.id.card_num_count).isEnabled = false

        //当前需要发卡数量
        findViewById<EditText>(R.id.card_num_count).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    this@CardSendActivity.count = s.toString().toDouble()
                } else {
                    // Clearing the end field also disables the handout button through the end
                    // watcher.
                    findViewById<EditText>(R.id.card_num_end).setText("")
                    return
                }
                if (this@CardSendActivity.count <= 0) {
                    showToast(getString(R.string.card_count_nagative))
                    // Resetting to "1" re-enters this watcher, which then recomputes end_code for
                    // one card.
                    findViewById<EditText>(R.id.card_num_count).setText("1")
                    return
                }
                // Rejects counts that would push end_code past 999999999999. For example, with
                // start 999999999990 any count of 11 or more fails, since 1000000000000 -
                // 999999999990 + 1 = 11.
                if (this@CardSendActivity.count >= (1000000000000 - start_code + 1) && this@CardSendActivity.count <= Double.MAX_VALUE) {
                    showToast(getString(R.string.card_count_overflow))
                    findViewById<EditText>(R.id.card_num_count).setText("1")
                    return
                }
                // For example, start 1234-5678-9012 with count 5 gives 123456789016, shown as
                // 1234-5678-9016.
                end_code = start_code + (this@CardSendActivity.count - 1)
                findViewById<EditText>(R.id.card_num_end).setText(doubleToCode(end_code))
            }
        })

        //序号起始位
        findViewById<EditText>(R.id.card_num_start).addTextChangedListener(object: TextWatcher {

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Inserts the dashes automatically. When an insertion (before == 0) leaves text of
                // the form dddd or dddd-dddd, a dash is appended, so typing 12345678 yields
                // 1234-5678-.
                val pattern = Pattern.compile("([0-9]{4}-)?[0-9]{4}")
                val matcher = pattern.matcher(s)
                if (matcher.matches() && before == 0) {
                    findViewById<EditText>(R.id.card_num_start).append("-")
                }
                when (s.length) {
                    // Only the full 14-character form is parsed; its 12 digits become start_code.
                    14 -> {
                        if (s.toString().replace("-", "").matches(Regex("[0-9]{12}"))) {
                            start_code = s.toString().replace("-", "").toDouble()

                            findViewById<EditText>(R.id.card_num_count).isEnabled = true
                            findViewById<EditText>(R.id.card_num_count).setText("1") //start_code就位则重置cont为1, 注意seText不能写在最前，会回调onTextChanged
                        }
                    }
                    else -> ""
                }
            }
        })

        //序号终止位
        findViewById<EditText>(R.id.card_num_end).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                findViewById<Button>(R.id.card_handout).isEnabled = s.isNotEmpty()
            }
        })

        //发放按钮
        findViewById<Button>(R.id.card_handout).setOnClickListener {
            // The dialog is dismissed in both callbacks; success closes the screen, while failure
            // keeps the entered range for another attempt.
            val progress = ProgressDialog.show(this, "", getString(R.string.card_handouting))
            ApiManager.getInstance()
                .postCardRecord(taskID, start_code.toLong().toString(), end_code.toLong().toString(), count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ld("发放成功")
                    progress.dismiss()
                    showToast(R.string.card_handout_success)
                    finish()
                }, {
                    le(it.message ?: it.localizedMessage)
                    ld("发放失败")
                    progress.dismiss()
                    showToast(R.string.card_handout_failure)
                })
        }

        findViewById<TextView>(R.id.card_record).setOnClickListener {
            startActivity(Intent(this, CardRecordActivity::class.java).putExtra("intent_taskId", taskID))
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a non-empty scan result returned for this request is used. Writing it into the
        // start field runs the start watcher, which parses it if it has the 14-character form.
        if (requestCode == 0x101 && resultCode == SCAN_RESULT_CODE) {
            val result = data?.getStringExtra(SCAN_RESULT_KEY) ?: ""
            if (result.isNotEmpty()) {
                findViewById<EditText>(R.id.card_num_start).setText(result)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
