/*
 * BookingOrderAdapter lists group orders, binding one row per Order from the shared list. The
 * server's UTC timestamps are parsed here and shown in the device's default zone. Status codes map
 * to fixed labels, and an unknown code is shown as it came. Row taps reach the listener through
 * bindClick.
 */
package com.calvonex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.model.Order;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Group order rows: name, status, shooting date and times, address, joined count and total; a row
 * tap goes to the listener.
 */
public class BookingOrderAdapter extends BaseAdapter<Order> {

    public BookingOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_booking_order, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Routes taps on the whole row to the listener with the holder's current position.
        bindClick(view, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Order order = mData.get(position);
        holder.name.setText(order.getName());
        holder.status.setText(statusText(order.getStatus()));
        Date start = parse(order.getShoot_start_time());
        Date end = parse(order.getShoot_end_time());
        // When the start time is null or does not parse, the whole text is empty even if an end
        // exists. Otherwise it shows the full start plus "-" and only the end's hour and minute,
        // or no suffix when the end is missing.
        holder.time.setText(start == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(start)
                + (end == null ? "" : "-" + new SimpleDateFormat("HH:mm").format(end)));
        // The four address parts are joined with no separator, and null parts add nothing.
        holder.address.setText(text(order.getAddress1_name()) + text(order.getAddress2_name())
                + text(order.getAddress3_name()) + text(order.getAddress4()));
        // A null user list counts as 0 joined, so 3 users against people_number 5 shows "拼单 3/5".
        int joined = order.getUsers() == null ? 0 : order.getUsers().size();
        holder.userCount.setText("拼单 " + joined + "/" + order.getPeople_number());
        holder.money.setText("¥" + order.getTotal_amount());
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /**
     * An unrecognised status is shown raw, and a null status as empty text.
     */
    static String statusText(String status) {
        if ("PENDING_RELEASED".equals(status)) return "待发布";
        if ("PENDING".equals(status)) return "拼单中";
        if ("WAIT_SHOOT".equals(status)) return "待拍摄";
        if ("WAIT_SELECT".equals(status)) return "待选片";
        if ("ENDED".equals(status)) return "已完成";
        if ("CLOSED".equals(status)) return "已关闭";
        return text(status);
    }

    /** ISO UTC time of the server; null when it does not parse. */
    private static Date parse(String iso) {
        if (iso == null) return null;
        // The pattern requires milliseconds and a literal Z. A value such as one ending in ":00Z"
        // fails and yields null, which blanks the time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return sdf.parse(iso);
        } catch (ParseException e) {
            return null;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView status;
        TextView time;
        TextView address;
        TextView userCount;
        TextView money;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            status = itemView.findViewById(R.id.status);
            time = itemView.findViewById(R.id.time);
            address = itemView.findViewById(R.id.address);
            userCount = itemView.findViewById(R.id.user_count);
            money = itemView.findViewById(R.id.money);
        }
    }
}
