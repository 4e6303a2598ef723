/*
 * Shows the fixed list of Photo objects given to the constructor, one large image per item, with
 * each URL built from the photo key by ApiManager's large-size URL.
 */
package com.calvonex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvonex.photo.R;
import com.calvonex.photo.model.Photo;
import com.calvonex.photo.network.ApiManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The photos of a series, one full-width image each.
 */
public class PhotoAdapter extends BaseAdapter<Photo> {

    public PhotoAdapter(Context context, List<Photo> photos) {
        super(context);
        setData(photos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract; it
        // keeps no view fields.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * Because the holder keeps no fields, the image view is looked up by id on every bind, and a
     * recycled view gets this position's image.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SimpleDraweeView) holder.itemView.findViewById(R.id.image))
                .setImageURI(ApiManager.getInstance().generateLargeUrl(mData.get(position).getPhoto_key()));
    }
}
