/*
 * Collects top-level helpers for the PTP layer: hotspot and network state queries through Android
 * system services, reading the kernel ARP table for hotspot clients, byte-size formatting, a
 * two-stage flip animation, and hex conversion and dump routines. The hex encoder and decoder
 * share the HEX_CHARS table, so both work with uppercase digits. logd and loge have empty bodies,
 * so the log calls in printHotIp and Int.logHex produce no output.
 */
package com.calvonex.photographer.ptp

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.view.View
import android.view.animation.OvershootInterpolator
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.io.BufferedReader
import java.io.FileReader
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * These are hotspot state codes that getWifiApState results are compared against; the private
 * setters let other files read them but not reassign them.
 */
var WIFI_AP_STATE_DISABLING = 10
    private set
var WIFI_AP_STATE_DISABLED = 11
    private set
var WIFI_AP_STATE_ENABLING = 12
    private set
var WIFI_AP_STATE_ENABLED = 13
    private set
var WIFI_AP_STATE_FAILED = 14
    private set

@SuppressLint("ConstantLocale")
private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

//yyyymmddhhmmss
@SuppressLint("ConstantLocale")
private val sdf_blank = SimpleDateFormat("yyyyMMddHHmmss")

//2017-05-05T13:20:39.629Z
@SuppressLint("ConstantLocale")
private val sdf_tz = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
    // UTC is set so that the literal 'Z' in the pattern matches the zone the fields are written
    // and parsed in.
    timeZone = TimeZone.getTimeZone("UTC")
}

//2017年01月01日 00:00
@SuppressLint("ConstantLocale")
private val sdf_nyr = SimpleDateFormat("yyyy年MM月dd日 HH:mm")

//20170312T075139.5
@SuppressLint("ConstantLocale")
private val sdf_camera_canon = SimpleDateFormat("yyyyMMdd'T'HHmmss.S")

//20170414T000846
@SuppressLint("ConstantLocale")
private val sdf_camera_nikon = SimpleDateFormat("yyyyMMdd'T'HHmmss")


// 日志输出已关闭
fun logd(a: Any) {
}

// 日志输出已关闭
fun loge(a: Any) {
}

fun getWifiApState(mContext: Context): Int {
    val wm = mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    try {
        // getWifiApState is found by reflection on the runtime class; a missing method, an access
        // failure or a non-Int result all land in the catch and report WIFI_AP_STATE_FAILED (14).
        val method = wm.javaClass.getMethod("getWifiApState")
        return method.invoke(wm) as Int
    } catch (e: Exception) {
        return WIFI_AP_STATE_FAILED
    }

}


/**
 * 获取连接到热点的ip地址
 *
 * @return IP列表
 */
fun getConnectedHotIP(): ArrayList<String> {
    val connectedIP = ArrayList<String>()
    var br: BufferedReader
    try {
        br = BufferedReader(FileReader("/proc/net/arp"))
        try {
            // the first line is the column header, not an address
            br.readLine()
            var line: String? = br.readLine()
            while (line != null) {
                // The line is split on runs of spaces, and a row with at least four columns counts
                // as an entry whose first column, the IP, is kept. A read error ends the loop, and
                // the caller gets whatever was collected.
                val split = line.split(" +".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (split.size >= 4) {
                    val ip = split[0]
                    connectedIP.add(ip)
                }
                line = br.readLine()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    } catch (e: Exception) {
        e.printStackTrace()
    }

    return connectedIP
}

fun printHotIp() {
    val connectedIP = getConnectedHotIP()
    val resultList = StringBuilder()
    for (ip in connectedIP) {
        resultList.append(ip).append("\n")
    }
    // The list goes to standard output; the logd call after it does nothing.
    print(resultList)
    logd("---->>zzzz resultList=" + resultList)
}

/**
 * 获取网络连接方式
 */
@SuppressLint("MissingPermission")
fun getNetworkMode(ctx: Context): Int {
    // The result is 2 when Wi-Fi is connected, 1 when only mobile data is, and 0 when neither is.
    var mode = 0
    val connManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
    if (mWifi.isConnected) {
        mode = 2
    } else {
        mode = 1
        val networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (networkInfo == null || !networkInfo.isConnected) {
            mode = 0
        }
    }
    return mode
}

/**
 * The quotient is formatted with two decimals in the default locale, e.g. divide(1536, 1024) gives
 * "1.50".
 */
private val divide = { dividend: Int, divisor: Int -> String.format("%.2f", dividend.toFloat() / divisor) }

/*
 字节数转换为可读的单位，非正数返回 "wrong"
 */
fun parseSize(size: Int): String { // 单位转换
    // Bounds overlap in the when below, and the first match wins: 0 gives "wrong", 1024 gives
    // "1024 B", 1536 gives "1.50KB" and 1048576 gives "1024.00KB".
    val KB = 1024
    val B = 1
    val MB = KB * KB
    val GB = KB * MB
    //1 GB  = 1073741824 B
    return when {
        (B * Int.MIN_VALUE) <= size && size <= (B * 0) -> "wrong"
        size in 0..KB -> "$size B"
        size in (B * KB)..(B * MB) -> divide(size, KB) + "KB"
        size in (B * MB)..(B * GB) -> divide(size, MB) + "MB"
        // 整型最大值 2147483647
        else -> divide(size, GB) + "GB"
    }
}

/**
 * 水平翻转, 有凹陷
 * @param oldView
 * @param newView
 * @param time
 */
fun FlipAnimatorXViewShow(oldView: View, newView: View, time: Long) {
    // The old view turns edge-on (0 to 90 degrees about Y). Only when that ends is it hidden and
    // the new view shown, turning from -90 back to 0, so the whole flip takes about twice time.
    val oldViewAnimator = ObjectAnimator.ofFloat(oldView, "rotationY", 0f, 90f)
    val newViewAnimator = ObjectAnimator.ofFloat(newView, "rotationY", -90f, 0f)
    // A tension of 2 makes the new view swing past 0 degrees and settle back.
    newViewAnimator.interpolator = OvershootInterpolator(2.0f)
    oldViewAnimator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            oldView.visibility = View.GONE
            newViewAnimator.setDuration(time).start()
            newView.visibility = View.VISIBLE
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

    })
    oldViewAnimator.setDuration(time).start()
}

// 将值以16进制字符串形式输出到日志
fun Int.logHex() {
    logd(Integer.toHexString(this))
}

fun ByteBuffer.logHex(len: Int = this.position()) {
    // The dump runs from the start of the backing array up to len, which defaults to the current
    // position, so the buffer must have an accessible array.
    PacketUtil.logHexdump("zzz", this.array(), 0, len)
}

fun String.toUtf16ByteArray(): ByteArray {
    // The capacity is two bytes per UTF-16 unit plus a two-byte zero terminator; UTF_16LE writes
    // no byte-order mark, so the bytes fill it exactly. For example, "AB" gives 41 00 42 00 00 00.
    val result = ByteBuffer.allocate(this.length * 2 + 2)
    val ch: ByteArray = this.toByteArray(Charsets.UTF_16LE)
    result.put(ch)
    result.putShort(0.toShort())
    return result.array()
}

private val HEX_CHARS = "0123456789ABCDEF".toCharArray()

fun ByteArray.toHex(): String {
    val result = StringBuffer()

    // Bytes are grouped four per single space, eight per triple space and sixteen per line, and
    // every byte is followed by a space.
    forEachIndexed { idx, octet ->
        //0xFF 00000000 00000000 00000000 11111111
        //0x0F 00000000 00000000 00000000 00001111

        if (idx % 16 == 0 && idx != 0)
            result.append("\n")
        else if (idx % 8 == 0 && idx != 0)
            result.append("   ")
        else if (idx % 4 == 0 && idx != 0)
            result.append(" ")

        val i = octet.toInt()
        // Infix calls bind left to right, so this is (i and 0xF0) ushr 4. Masking first drops the
        // sign bits of a negative byte, so -1 gives indexes 15 and 15, printed "FF".
        val firstIndex = i and 0xF0 ushr 4
        val secondIndex = i and 0x0F

        result.append(HEX_CHARS[firstIndex])
        result.append(HEX_CHARS[secondIndex])
        result.append(" ")
    }

    return result.toString()
}

fun String.hexStringToByteArray(): ByteArray {
    val result = ByteArray(length / 2)
    for (i in 0 until this.length step 2) {
        val firstIndex = HEX_CHARS.indexOf(this[i]);
        val secondIndex = HEX_CHARS.indexOf(this[i + 1]);

        // Each pair of characters becomes the byte at index i/2, e.g. "1F" gives 1 shl 4 or 15 =
        // 31.
        val octet = firstIndex.shl(4).or(secondIndex)
        result.set(i.shr(1), octet.toByte())
    }

    return result
}

fun hexDumpToString(a: ByteArray, offset: Int, len: Int): String {
    // Each row holds 16 bytes: a four-digit hex offset counted from offset, the bytes in lowercase
    // hex, then their printable ASCII, with other values shown as '.'. For example, len 20 gives
    // one full row plus a row at 0010 holding four bytes.
    val fullRows = len / 0x10
    val r = len.rem(0x10)
    val b = StringBuilder((fullRows + 1) * 97)
    val format = { s: Byte -> String.format("%02x ", s) }
    for (l in 0 until fullRows) {
        b.append(String.format("%04x ", l * 0x10))
        for (j in 0..0x0F) {
            b.append(format(a[l * 0x10 + offset + j]))
        }
        for (i in 0..0x0F) {
            b.append(a[l * 0x10 + offset + i].toInt().toChar()
                    .let { if (it < ' ' || it > '~') '.' else it })
        }
        b.append('\n')
    }
    if (r != 0) {
        b.append(String.format("%04x ", fullRows * 0x10))
        for (j in 0 until r) {
            b.append(format(a[fullRows * 0x10 + offset + j]))
        }
        // This pads three columns for each missing byte so the ASCII part lines up with full rows;
        // r = 4 adds 36 spaces.
        for (i in 0 until (0x10 - r) * 3) {
            b.append(' ')
        }
        for (i in 0 until r) {
            b.append(a[fullRows * 0x10 + offset + i].toInt().toChar()
                    .let { if (it < ' ' || it > '~') '.' else it })
        }
        b.append('\n')
    }
    return b.toString()
}

fun <T> Observable<T>.doWhen(
        condition: Boolean,
        func: () -> Unit
): Observable<T> {
    // condition is read once, when doWhen is called; if it is true, func runs before each item,
    // and the item passes on unchanged.
    return doOnNext(object : Consumer<T> {
        override fun accept(t: T) {
            if (condition) {
                func()
            }
        }
    })
}
