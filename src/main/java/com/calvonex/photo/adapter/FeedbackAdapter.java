/*
 * FeedbackAdapter shows a feedback conversation, one row per message with a sender label, content
 * and time. No click is bound, so the listener gets no calls from this adapter.
 */
package com.calvonex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.model.Feedback;

/**
 * The feedback thread: each message says whether it is the user's own feedback or the platform's
 * reply, with its text and time.
 */
public class FeedbackAdapter extends BaseAdapter<Feedback> {

    public FeedbackAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feedback, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Feedback feedback = mData.get(position);
        // Only type "SYSTEM" gets the reply label; any other value, null included, is labelled as
        // the user's own.
        holder.type.setText("SYSTEM".equals(feedback.getType()) ? R.string.feedback_reply : R.string.feedback_mine);
        holder.content.setText(feedback.getContent());
        holder.time.setText(RushOrderAdapter.formatTime(feedback.getCreate_time()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView type;
        TextView content;
        TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.feedback_type);
            content = itemView.findViewById(R.id.feedback_content);
            time = itemView.findViewById(R.id.feedback_time);
        }
    }
}
