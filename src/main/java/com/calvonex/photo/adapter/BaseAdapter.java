package com.calvonex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over the caller's own list: setData keeps the list by reference, so callers
 * that change it afterwards only notify.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemViewClickListener {
        void onItemViewClick(View view, int position);
    }

    protected Context context;
    protected List<T> mData = new ArrayList<>();
    protected OnItemViewClickListener mListener;

    public BaseAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemViewClickListener(OnItemViewClickListener listener) {
        mListener = listener;
    }

    /** Sends a click on the view to the listener with the item's position. */
    protected void bindClick(View view, final RecyclerView.ViewHolder holder) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemViewClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
