/*
 * Shows a shooting task's description. The server has no call that changes a task's description
 * (editShootingTask does not carry it), so the screen only shows it.
 */
package com.calvonex.photo.activity.Live

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity

fun launchTaskDescActivity(ctx: Activity, taskId: String, description: String?) {
    ctx.startActivity(Intent(ctx, TaskDescActivity::class.java)
            .putExtra("intent_taskId", taskId)
            .putExtra("intent_desc", description))
}

class TaskDescActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taskdesc)
        findViewById<TextView>(R.id.titlebar_title).setText(R.string.task_desc)
        findViewById<ImageButton>(R.id.titlebar_back).setOnClickListener { finish() }
        val desc = intent.getStringExtra("intent_desc")
        findViewById<TextView>(R.id.taskdesc_content).text = if (desc.isNullOrEmpty()) getString(R.string.task_desc_empty) else desc
    }
}
