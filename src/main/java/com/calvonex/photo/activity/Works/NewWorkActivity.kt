/*
 * Lets the user pick photos, order them, describe them and publish them as a new work. The picked
 * MediaBean entries live in photos, which WorkPhotosAdapter shows in a four-column grid with an
 * add tile at the end that opens the gallery picker. Tapping a photo other than the cover opens a
 * full-screen dialog, and its text is stored in descrips under that photo. saveWork
 * checks the form, then on an io thread uploads each photo to Qiniu with one upload token. It
 * builds a CreateWorkBean from the returned keys and hashes plus the stored descriptions, and
 * sends it through ApiManager while a progress dialog is shown.
 */
package com.calvonex.photo.activity.Works

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.bean.MediaBean
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent

import com.facebook.drawee.view.SimpleDraweeView
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.utils.Etag
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity
import com.calvonex.photo.model.CreateWorkBean
import com.calvonex.photo.model.WorkItem
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.utils.GlideApp
import com.calvonex.photo.utils.getUriFromFilepath
import com.calvonex.photo.widget.ReorderRecyclerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_newwork.*

import uk.co.senab.photoview.PhotoView

import java.util.Collections

class NewWorkActivity : BaseActivity() {

    /**
     * The order of this list is both the display order and the upload order, and index 0 becomes
     * the cover.
     */
    val photos = mutableListOf<MediaBean>()
    /**
     * Per-photo descriptions are keyed by the photo, so they follow it when photos are reordered,
     * deleted or picked again. The cover is never written because taps on the cover tile are ignored.
     */
    val descrips = HashMap<MediaBean, String>()

    companion object {
        fun launch(ctx: Context) = ctx.startActivity(Intent(ctx, NewWorkActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newwork)
        initView()
    }

    private fun initView() {
        titlebar_back.setOnClickListener {
            finish()
        }
        titlebar_title.setText(R.string.new_work)
        newwork_save.setOnClickListener {
            saveWork()
        }

        // Four columns, and the add tile takes the slot after the last photo.
        newwork_photos.layoutManager = GridLayoutManager(this@NewWorkActivity, 4)
        photoAdapter.setHasStableIds(true)
        newwork_photos.adapter = photoAdapter
    }

    private fun saveWork() {
        // Checks stop at the first empty field, so each save attempt shows at most one toast.
        if (newwork_title.length() <= 0) {
            showToast(R.string.work_title_notnull)
            return
        }
        if (newwork_description.length() <= 0) {
            showToast(R.string.work_descrition_notnull)
            return
        }
        if (photos.isEmpty()) {
            showToast(R.string.photos_notempty)
            return
        }

        // Shown on the main thread before the chain starts, and dismissed only in the subscribe
        // callback once createWork emits.
        val dialog = ProgressDialog.show(this@NewWorkActivity, "", getString(R.string.creating_work))
        // The whole callable, including the blocking syncPut calls, runs on Schedulers.io()
        // because of the subscribeOn below.
        Observable.fromCallable {
            val keys = arrayListOf<String>()
            val hashs = arrayListOf<String>()
            val contents = arrayListOf<String>()
            val up = UploadManager(ApiManager.qiniuConfig())
            val token = ApiManager.getInstance().qiniuUploadToken()

            photos.forEach {
                // The key is the file's Qiniu etag plus the extension taken from the title, so
                // files with identical content get the same key. A title "IMG_01.jpg" gives
                // lastIndexOf 6 and the suffix ".jpg".
                val key = "${Etag.file(it.originalPath)}" + it.title.substring(it.title.lastIndexOf(".", it.title.length).let { i -> if (i < 0) it.title.length else i })
                // syncPut blocks until the upload finishes. Each response with isOK adds a key and
                // a hash, kept in photo order; any other fails the save, so no photo is dropped.
                val res = up.syncPut(it.originalPath, key, token, null)
                if (res.isOK) {
                    keys.add(res.response.get("key") as String)
                    hashs.add(res.response.get("hash") as String)
                    contents.add(descrips[it] ?: "")
                } else throw IllegalStateException(res.error ?: "upload failed")
            }

            val title = newwork_title.text.toString()
            val description = newwork_description.text.toString()
            // The first uploaded photo is the cover, the rest become the work items
            val img = keys[0]
            // A checked box maps to 0 and an unchecked box maps to 1.
            val isPublic = if (newwork_ispublic.isChecked) 0 else 1
            val works = arrayListOf<WorkItem>()

            // idx restarts at 0 on the sublist, so the item for keys[k] uses hashs[k] and the
            // description of that photo. With keys [a, b, c], b becomes WorkItem(0, b, hashs[1],
            // contents[1]).
            keys.subList(1, keys.size).forEachIndexed { idx, key ->
                works.add(WorkItem(idx, key, hashs[idx + 1], contents[idx + 1]))
            }
            val category = newwork_category.text.toString()

            CreateWorkBean(title, description, img, isPublic, works, category)
        }
                .flatMap {
                    // The bean built above is handed to createWork, whose observable carries the
                    // chain on.
                    ApiManager.getInstance().createWork(it)
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dialog.dismiss()
                    finish()
                }, {
                    dialog.dismiss()
                    showToast(R.string.create_work_failure)
                })

    }

    inner class WorkPhotosViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumb = view.findViewById<SimpleDraweeView>(R.id.photo)
        val delete = view.findViewById<ImageView>(R.id.delete)
    }

    inner class WorkPhotosAdapter : ReorderRecyclerView.ReorderAdapter<WorkPhotosViewHolder>() {

        override fun swapElements(fromIndex: Int, toIndex: Int) {
            // Both indices must fall inside photos, so a drag onto or from the add tile (index
            // photos.size) leaves the list unchanged.
            if (fromIndex < photos.size && toIndex < photos.size)
                Collections.swap(photos, fromIndex, toIndex)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): WorkPhotosViewHolder {
            return WorkPhotosViewHolder(LayoutInflater.from(this@NewWorkActivity).inflate(R.layout.item_new_series, parent, false))
        }

        /**
         * One extra slot for the add tile after the photos.
         */
        override fun getItemCount(): Int = photos.size + 1

        override fun onBindViewHolder(holder: WorkPhotosViewHolder, position: Int) {
            // The last position is the add tile, with no delete icon and a centred add drawable.
            // Tapping it opens the picker.
            if (position == photos.size) {
                holder.delete.visibility = View.GONE
                holder.thumb.run {
                    scaleType = ImageView.ScaleType.CENTER
                    setImageResource(R.drawable.add)
                    setOnClickListener {
                        RxGalleryFinal.with(this@NewWorkActivity)
                                .image()
                                .selected(photos)
                                .maxSize(100)
                                .imageLoader(ImageLoaderType.FRESCO)
                                .subscribe(object : RxBusResultDisposable<ImageMultipleResultEvent>() {
                                    override fun onEvent(t: ImageMultipleResultEvent) {
                                        photos.clear()
                                        photos.addAll(t.result)
                                        // A full refresh, because both the count and the order may
                                        // have changed.
                                        photoAdapter.notifyDataSetChanged()
                                    }
                                })
                                .openGallery()
                    }
                }
            } else {
                holder.delete.visibility = View.VISIBLE
                holder.delete.tag = position
                holder.thumb.run {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setImageURI(getUriFromFilepath(this@NewWorkActivity, photos[position].thumbnailSmallPath), this@NewWorkActivity)
                    holder.delete.setOnClickListener(DeleteClick)
                    setOnClickListener {
                        // Position 0 is the cover, which gets no description, so taps on it are
                        // ignored.
                        if (position == 0) return@setOnClickListener
                        val dialog = Dialog(this@NewWorkActivity, R.style.fullScreenDialog).apply {
                            setContentView(R.layout.bigimage_addcontent)
                        }
                        dialog.findViewById<PhotoView>(R.id.thumb).run {
                            GlideApp.with(this@NewWorkActivity)
                                    .load(photos[position].originalPath)
                                    .into(this)
                        }
                        dialog.findViewById<ImageButton>(R.id.back).setOnClickListener {
                            dialog.dismiss()
                        }
                        dialog.findViewById<EditText>(R.id.content).addTextChangedListener(object : TextWatcher {
                            override fun afterTextChanged(s: Editable) {
                                dialog.findViewById<TextView>(R.id.save).isEnabled = s.length > 0
                                // The counter shows the current length against 10, for example
                                // "3/10" after three characters.
                                dialog.findViewById<TextView>(R.id.limit).text = "${s.length}/10"
                            }

                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                            }

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            }
                        })
                        dialog.findViewById<EditText>(R.id.content).run {
                            requestFocus()
                            // The text is set after the watcher is attached, so afterTextChanged
                            // runs once and sets the save button state and the counter from the
                            // stored text.
                            setText(descrips[photos[position]] ?: "")
                        }
                        dialog.findViewById<TextView>(R.id.save).setOnClickListener {
                            // Saves under the photo at the position this holder was bound to (rows
                            // are bound again after every drag and delete).
                            descrips.put(photos[position], dialog.findViewById<EditText>(R.id.content).text.toString())
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                }
            }
        }
    }

    /**
     * Built on first access in initView, and the gallery callback refreshes this same instance.
     */
    val photoAdapter by lazy {
        WorkPhotosAdapter()
    }

    private object DeleteClick : View.OnClickListener {
        // Removes the photo bound to the tapped icon (its position is in the icon's tag).
        override fun onClick(v: View?) {
            val activity = v!!.context as NewWorkActivity
            activity.descrips.remove(activity.photos.removeAt(v.tag as Int))
            activity.photoAdapter.notifyDataSetChanged()
        }
    }
}
