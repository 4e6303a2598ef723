/*
 * Shows a help screen of expandable questions and answers, with a link to the feedback screen.
 * Titles and answers are read from two parallel string arrays and paired by index into datas
 * before the adapter is attached. Each row's title is a checkbox, and its checked state shows or
 * hides the answer below it.
 */
package com.calvonex.photo.activity.Live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView

import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.activity.FeedbackActivity

class ConnectHelpActivity : BaseActivity() {
    /**
     * Each pair is a title and its answer text, filled once by initDatas and read by the adapter.
     */
    val datas: MutableList<Pair<String,String>> = arrayListOf()
    class HelpListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: CheckBox = itemView.findViewById(R.id.help_item_title)
        val content: TextView = itemView.findViewById(R.id.help_item_content)
    }
    inner class HelpListAdapter : RecyclerView.Adapter<HelpListViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): HelpListViewHolder {
            return HelpListViewHolder(LayoutInflater.from(this@ConnectHelpActivity).inflate(R.layout.help_item,
                    parent, false))
        }
        override fun getItemCount(): Int {
            return datas.size
        }
        override fun onBindViewHolder(holder: HelpListViewHolder, position: Int) {
            holder.title.text = datas[position].first
            holder.content.text = datas[position].second
            // Checking the title reveals the answer, and unchecking hides it with GONE so the row
            // collapses back to the title alone.
            holder.title.setOnCheckedChangeListener { buttonView, isChecked ->
                if(isChecked)
                    holder.content.visibility = View.VISIBLE
                else
                    holder.content.visibility = View.GONE
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.titlebar_title).setText(R.string.help)
        findViewById<ImageButton>(R.id.titlebar_back).setOnClickListener { finish() }
        // Fills datas before the adapter is set, so the list has all its rows on its first layout.
        initDatas()
        findViewById<RecyclerView>(R.id.help_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.help_list).adapter = HelpListAdapter()
        findViewById<TextView>(R.id.help_feedback).setOnClickListener {
            startActivity(Intent(this@ConnectHelpActivity, FeedbackActivity::class.java))
        }
    }

    private fun initDatas(){
        val titleArray = resources.getStringArray(R.array.help_titles)
        val contentArrar = resources.getStringArray(R.array.help_contents)
        // Each title takes the answer at the same index, so help_contents needs at least as many
        // entries as help_titles; for example, title 2 pairs with content 2.
        datas.addAll(titleArray.mapIndexed { index, s -> Pair(s,contentArrar[index]) })
    }
    companion object {
        /**
         * Opens the screen with a plain start, so no result is expected back.
         */
        fun launch(ctx: Context) {
            val intent = Intent(ctx, ConnectHelpActivity::class.java)
            ctx.startActivity(intent)
        }
    }
}
