/*
 * Lists Area objects with their names and an on/off icon that follows each area's select flag. Its
 * own tap listener flips that flag on the Area in the data list, rebinds just that row and then
 * informs the optional listener. Because the flag lives on the Area objects, the selection
 * persists across rebinds and recycling.
 */
package com.calvonex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.model.Area;

/**
 * The districts of one city; a tap toggles the district's select flag on the caller's own Area
 * objects, which the caller reads back.
 */
public class WorkareaAdapter extends BaseAdapter<Area> {

    public WorkareaAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_workarea, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // A listener of its own, instead of bindClick, so the toggle and redraw happen before
        // mListener is told.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while the item is being removed or the
                // layout is pending; the tap is ignored then, so no index lookup with -1 happens.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Area area = mData.get(position);
                area.setSelect(!area.isSelect());
                // Rebinds only this row, which swaps the icon in onBindViewHolder.
                notifyItemChanged(position);
                // The listener is optional and sees the flag already toggled.
                if (mListener != null) {
                    mListener.onItemViewClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Area area = mData.get(position);
        holder.name.setText(area.getArea_name());
        // The icon is chosen on every bind, so a recycled view always shows this area's state.
        holder.icon.setImageResource(area.isSelect() ? R.drawable.on_icon : R.drawable.off_icon);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.area_name);
            icon = itemView.findViewById(R.id.select_icon);
        }
    }
}
