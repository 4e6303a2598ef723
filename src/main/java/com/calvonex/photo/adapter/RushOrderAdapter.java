/*
 * Binds Order objects to rows showing the name, the shooting start time converted to local time,
 * the joined address parts and the total amount. Taps are wired once per holder through bindClick.
 * formatTime is static and package-visible, so it can be used without an adapter instance.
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
import java.util.TimeZone;

/**
 * Appointment order rows: name, shooting time, address and amount; a row tap goes to the listener.
 */
public class RushOrderAdapter extends BaseAdapter<Order> {

    public RushOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rush_order, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Wired once per created holder rather than per bind, because holders are reused for other
        // positions.
        bindClick(view, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Order order = mData.get(position);
        holder.name.setText(order.getName());
        holder.time.setText(formatTime(order.getShoot_start_time()));
        // The four parts are joined with no separator, and text() turns null into "". Plain string
        // concatenation would otherwise insert the word "null"; for example, parts A, null, C and
        // D give "ACD".
        holder.address.setText(text(order.getAddress1_name()) + text(order.getAddress2_name())
                + text(order.getAddress3_name()) + text(order.getAddress4()));
        // The amount is appended as stored, after the yen sign, with no rounding or number
        // formatting.
        holder.money.setText("¥" + order.getTotal_amount());
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** ISO UTC time of the server as local "yyyy-MM-dd HH:mm"; "" when it does not parse. */
    static String formatTime(String iso) {
        if (iso == null) return "";
        // The input must match this pattern exactly, with milliseconds and a literal Z. A value
        // such as "…T10:30:00Z" without milliseconds throws ParseException and is shown as "". The
        // text is read as UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The output formatter uses the device's default time zone, so "…T10:30:00.000Z" shows
            // as 18:30 on a device at UTC+8. New formatters are made on each call, so no
            // SimpleDateFormat state is shared between calls.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(sdf.parse(iso));
        } catch (ParseException e) {
            return "";
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView time;
        TextView address;
        TextView money;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            address = itemView.findViewById(R.id.address);
            money = itemView.findViewById(R.id.money);
        }
    }
}
