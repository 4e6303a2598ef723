/*
 * Lists Live entries, one row each, showing the title and the date string exactly as the model
 * holds them; no tap handling is set up here.
 */
package com.calvonex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.model.Live;

/**
 * Rows of the production list: title and month.
 */
public class ProductionAdapter extends BaseAdapter<Live> {

    public ProductionAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_production, parent, false);
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract; the two text views
        // are found again by id on every bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The date is shown unformatted, so its text is whatever the Live object stores.
        Live live = mData.get(position);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(live.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.time)).setText(live.getDate());
    }
}
