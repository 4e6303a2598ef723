/*
 * MessageAdapter lists notices with title, content, time and an unread dot. Row taps go to the
 * listener through bindClick.
 */
package com.calvonex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.model.News;

/**
 * The message tab's notices: title, content and time, with a dot while unread; a row tap goes to
 * the listener.
 */
public class MessageAdapter extends BaseAdapter<News> {

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        ViewHolder holder = new ViewHolder(view);
        bindClick(view, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        News news = mData.get(position);
        holder.title.setText(news.getTitle());
        holder.content.setText(news.getContent());
        holder.time.setText(RushOrderAdapter.formatTime(news.getCreate_time()));
        // Only is_read 0 shows the dot, and any other value hides it. Both branches are needed
        // because holders are recycled.
        holder.unread.setVisibility(news.getIs_read() == 0 ? View.VISIBLE : View.GONE);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        View unread;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.message_title);
            content = itemView.findViewById(R.id.message_content);
            time = itemView.findViewById(R.id.message_time);
            unread = itemView.findViewById(R.id.message_unread);
        }
    }
}
