/*
 * Shows the card records of one task in a list. onCreate sets up the title bar and a RecyclerView
 * whose adapter holds the same datas list. initData then loads the records for the task id from
 * the intent on an IO thread and fills that list on the main thread, or shows the no-data view
 * instead. Each row's cancel button asks for confirmation, calls the cancel API with the record's
 * log_id, removes the row and calls notifyDataChanged on the activity, so the no-data view appears
 * once the last record is gone.
 */
package com.calvonex.photo.activity.Live

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.model.CardRecord
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.le
import com.calvonex.photo.utils.showConfirmDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_cardrecord.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone

class CardRecordActivity : BaseActivity() {
    var taskId = ""
    /**
     * This exact list instance is handed to the adapter in initView, so updates must change it in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    val datas: MutableList<CardRecord> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cardrecord)
        // initView has to run first, because the success callback in initData reaches the adapter
        // through a non-null assertion.
        initView()
        initData()
    }

    private fun initData() {
        taskId = intent.getStringExtra("intent_taskId")
        var dialog = ProgressDialog.show(this, "", getString(R.string.loading_cardrecord))
        ApiManager.getInstance().getCardRecord(taskId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ records ->
                    dialog.dismiss()
                    // An empty result does not clear datas; it only swaps the list out for the
                    // no-data view.
                    if (!records.isEmpty()) {
                        datas.clear()
                        datas.addAll(records)
                        // The adapter reads datas directly, so it is notified only after the list
                        // has been fully replaced.
                        card_record_list.adapter!!.notifyDataSetChanged()
                        card_record_list.visibility = View.VISIBLE
                        cardrecord_no_data.visibility = View.GONE
                    } else {
                        card_record_list.visibility = View.GONE
                        cardrecord_no_data.visibility = View.VISIBLE
                    }
                }, { throwable ->
                    dialog.dismiss()
                    le(throwable.message ?: "error")
                })
    }

    private fun initView() {
        titlebar_back.setOnClickListener { finish() }
        titlebar_title.setText(R.string.card_record)
        card_record_list.adapter = CardRecordAdapter(this, datas)
        card_record_list.layoutManager = LinearLayoutManager(this)

    }

    class CardRecordViewHolder : RecyclerView.ViewHolder {
        val time: TextView
        val start: TextView
        val end: TextView
        val cancel: TextView
        constructor(itemView: View) : super(itemView) {
            time = itemView.findViewById(R.id.cardrecord_time)
            start = itemView.findViewById(R.id.cardrecord_start)
            end = itemView.findViewById(R.id.cardrecord_end)
            cancel = itemView.findViewById(R.id.cardrecord_cancel)
        }
    }

    class CardRecordAdapter : RecyclerView.Adapter<CardRecordViewHolder> {
        val context: Context
        private val datas: MutableList<CardRecord>
        /**
         * Formats the parsed time for display in the device's default time zone.
         */
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Server times are ISO-8601 strings in UTC
        val sdf_tz = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
            // Pinning UTC makes the literal 'Z' suffix mean UTC, so sdf shifts the time into local
            // time; for example, an hour of 00 is shown as 08 on a UTC+8 device.
            timeZone = TimeZone.getTimeZone("UTC")
        }

        constructor(context_: Context, datas_: MutableList<CardRecord>) {
            context = context_
            datas = datas_
        }

        override fun onBindViewHolder(holder: CardRecordViewHolder, position: Int) {
            val record = datas.get(position)
            val svr_time = record.release_time
            // When release_time is null or empty, the time text is left as it was and nothing is
            // parsed.
            if (!svr_time.isNullOrEmpty()) {
                holder.time.text = sdf.format(sdf_tz.parse(svr_time))
            }
            holder.start.text = doubleToCode(record.start_number.toDouble())
            holder.end.text = doubleToCode(record.end_number.toDouble())
            // The listener is replaced on every bind and captures this bind's record and position.
            holder.cancel.setOnClickListener {
                showConfirmDialog(context, content = context.getString(R.string.cancel_card_confirm)) {
                    var dialog = ProgressDialog.show(context, "", context.getString(R.string.reuse_card_ing))
                    ApiManager.getInstance().cancelCardRecord(record.log_id)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ resp ->
                                dialog.dismiss()
                                // Removes the entry at the position this row was bound with, then
                                // redraws the whole list.
                                datas.removeAt(position)
                                notifyDataSetChanged()
                                // context is the one passed to the constructor, and the no-data
                                // view is updated only when that context is this activity.
                                if (context is CardRecordActivity)
                                    context.notifyDataChanged()
                                Toast.makeText(context, R.string.reuse_card_success, Toast.LENGTH_SHORT).show()

                            }, { throwable ->
                                dialog.dismiss()
                                // On failure the dialog is dismissed and the message is handed to
                                // le, and the list is left unchanged.
                                le((throwable.message ?: throwable.localizedMessage))
                            })
                }
            }
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CardRecordViewHolder {
            // The parent is passed so the inflated row gets its layout params, with attachToRoot
            // false because RecyclerView attaches the row itself.
            return CardRecordViewHolder(LayoutInflater.from(context).inflate(R.layout.card_record_item, parent, false))
        }
    }

    /**
     * The adapter calls this after a removal; it repeats the visibility choice from initData,
     * based on the current size of the shared list.
     */
    fun notifyDataChanged() {
        if (datas.isEmpty()){
            cardrecord_no_data.visibility = View.VISIBLE
            card_record_list.visibility = View.GONE
        } else {
            cardrecord_no_data.visibility = View.GONE
            card_record_list.visibility = View.VISIBLE
        }
    }
}
