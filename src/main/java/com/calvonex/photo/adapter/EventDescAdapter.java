/*
 * EventDescAdapter shows one prize per cell, taking each item's String.valueOf as its text. The
 * list is given once at construction; a null list becomes empty through setData. No click handling
 * is bound.
 */
package com.calvonex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonex.photo.R;

import java.util.List;

/**
 * The prizes of an event, one cell each, shown as they come from the server.
 */
public class EventDescAdapter extends BaseAdapter<Object> {

    public EventDescAdapter(Context context, List<Object> prizes) {
        super(context);
        setData(prizes);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_event_prize, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass stands in for a
        // holder class.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.prize)).setText(String.valueOf(mData.get(position)));
    }
}
