/*
 * Shows each User in the data list as a grid cell with a thumbnail of the user's icon photo and
 * the nick name. Taps are wired once per created holder through BaseAdapter's bindClick. Binding
 * only copies fields from the User at the given position into the holder's views.
 */
package com.calvonex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.model.User;
import com.calvonex.photo.network.ApiManager;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Grid cells of the users who joined an order: avatar and nickname; a cell tap goes to the
 * listener.
 */
public class OrderDetailsAdapter extends BaseAdapter<User> {

    public OrderDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the RecyclerView as parent but not attached, so the layout's own size
        // parameters apply and RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_user, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Wiring the tap here rather than in onBindViewHolder attaches it once per view, because
        // RecyclerView reuses holders for other positions.
        bindClick(view, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        User user = mData.get(position);
        // ApiManager turns the icon key into a thumbnail URL, and Fresco loads the image
        // asynchronously into the view.
        holder.photo.setImageURI(ApiManager.getInstance().generateThumbnailUrl(user.getIcon_photo_key()));
        holder.nickName.setText(user.getNick_name());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView photo;
        TextView nickName;

        ViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            nickName = itemView.findViewById(R.id.nick_name);
        }
    }
}
