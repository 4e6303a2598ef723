/*
 * CalendarAdapter binds the shooting tasks of one day into rows with name, type label, planned
 * time and address. The address reuses LiveListAdapter.address and appends the fourth address
 * part. Row taps go to the listener through bindClick.
 */
package com.calvonex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.model.ShootingTask;

/**
 * Tasks of the chosen calendar day: name, kind of task, planned time and address; a row tap goes
 * to the listener.
 */
public class CalendarAdapter extends BaseAdapter<ShootingTask> {

    public CalendarAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_calendar_task, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Routes taps on the whole row to the listener with the holder's current position.
        bindClick(view, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        ShootingTask task = mData.get(position);
        holder.name.setText(task.getTask_name());
        // Any type other than the two order kinds, including null, gets the live label.
        if ("APPOINTMENT_ORDER".equals(task.getType())) {
            holder.type.setText(R.string.task_type_appointment);
        } else if ("GROUP_ORDER".equals(task.getType())) {
            holder.type.setText(R.string.task_type_group);
        } else {
            holder.type.setText(R.string.task_type_live);
        }
        holder.time.setText(RushOrderAdapter.formatTime(task.getPlan_shoot_time()));
        // With names "A" and "B" and a null address4 this gives "A B", because trim removes the
        // trailing space. With all parts empty it gives "".
        holder.address.setText((LiveListAdapter.address(task) + " "
                + (task.getAddress4() == null ? "" : task.getAddress4())).trim());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView type;
        TextView time;
        TextView address;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            type = itemView.findViewById(R.id.type);
            time = itemView.findViewById(R.id.time);
            address = itemView.findViewById(R.id.address);
        }
    }
}
