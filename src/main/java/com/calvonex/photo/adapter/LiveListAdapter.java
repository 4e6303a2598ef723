/*
 * LiveListAdapter lists shooting tasks with cover thumbnail, name, address, planned time and
 * status label. Its static address helper is also used by CalendarAdapter. Row taps go to the
 * listener through bindClick.
 */
package com.calvonex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.model.ShootingTask;
import com.calvonex.photo.network.ApiManager;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The user's shooting tasks: cover, name, address, planned time and status; a row tap goes to the
 * listener.
 */
public class LiveListAdapter extends BaseAdapter<ShootingTask> {

    public LiveListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        bindClick(view, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        ShootingTask task = mData.get(position);
        // Recycled holders keep the previous image, so a task without a cover clears it
        // explicitly.
        if (TextUtils.isEmpty(task.getCover_photo_key())) {
            holder.cover.setImageURI((String) null);
        } else {
            holder.cover.setImageURI(ApiManager.getInstance().generateThumbnailUrl(task.getCover_photo_key()));
        }
        holder.name.setText(task.getTask_name());
        holder.address.setText(address(task));
        holder.time.setText(RushOrderAdapter.formatTime(task.getPlan_shoot_time()));
        holder.status.setText(status(task.getStatus()));
    }

    /**
     * Joins the first three non-empty address names with single spaces. Names "A", null and "C"
     * give "A C", and all empty gives "".
     */
    static String address(ShootingTask task) {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{task.getAddress1_name(), task.getAddress2_name(), task.getAddress3_name()}) {
            if (!TextUtils.isEmpty(s)) sb.append(s).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Any status besides the three named, including null, shows as waiting to shoot.
     */
    private int status(String status) {
        if ("SHOOTING".equals(status)) return R.string.status_shooting;
        if ("ENDED".equals(status)) return R.string.status_ended;
        if ("WAIT_ACCEPT".equals(status)) return R.string.status_wait_accept;
        return R.string.status_wait_shoot;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView name;
        TextView address;
        TextView time;
        TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            name = itemView.findViewById(R.id.name);
            address = itemView.findViewById(R.id.address);
            time = itemView.findViewById(R.id.time);
            status = itemView.findViewById(R.id.status);
        }
    }
}
