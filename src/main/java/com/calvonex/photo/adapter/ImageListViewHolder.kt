/*
 * Holds the looked-up child views of one image list row so an adapter can bind them directly, plus
 * a per-row integer handle and an optional progress callback that outside code assigns.
 */
package com.calvonex.photo.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.calvonex.photo.R

class ImageListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val container = itemView.findViewById<LinearLayout>(R.id.img_item_container)
    val add = itemView.findViewById<TextView>(R.id.image_add)
    val progressContainer = itemView.findViewById<RelativeLayout>(R.id.image_progress_container)
    val progressbar = itemView.findViewById<ProgressBar>(R.id.image_progressbar)
    val thumb = itemView.findViewById<ImageView>(R.id.image_thumb)
    val name = itemView.findViewById<TextView>(R.id.image_name)
    val size = itemView.findViewById<TextView>(R.id.image_size)
    val delete = itemView.findViewById<TextView>(R.id.image_delete)
    /**
     * Starts at -1 until a caller assigns one; the callback below takes a handle and a progress
     * value.
     */
    var handle = -1
    var progressListener: ( (handle:Int, progress: Int) -> Unit)? = null


}
