/*
 * Starts the card screen for a task id and formats numeric card codes as dddd-dddd-dddd text.
 */
@file:JvmName("CardSendActivityKt")

package com.calvonex.photo.activity.Live

import android.content.Context
import android.content.Intent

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
