/*
 * NewSeriesAdapter lays out picture cells from the shared list and, below the cap, one trailing
 * add cell. A single holder type serves both, so onBindViewHolder resets the image, background,
 * status and delete visibility each time. The upload status number picks the overlay text.
 */
package com.calvonex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.model.Picture;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The series editor's photo grid: one cell per picture with its upload state and a delete button,
 * then an "add" cell while fewer than 12 pictures are held. The delete button, the add cell and a
 * picture cell each go to the listener; the add cell reports position == the picture count.
 */
public class NewSeriesAdapter extends BaseAdapter<Picture> {

    /**
     * The add cell disappears once the list reaches this count.
     */
    private static final int MAX_COUNT = 12;

    public NewSeriesAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // Five pictures give 6 cells, with the add cell at position 5. Twelve give exactly 12 and
        // no add cell.
        return mData.size() < MAX_COUNT ? mData.size() + 1 : mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_series, parent, false);
        ViewHolder holder = new ViewHolder(view);
        bindClick(view, holder);
        // The row and its delete button share one listener, which must tell them apart by the
        // clicked view's id.
        bindClick(holder.delete, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // The add cell clears any recycled image and hides status and delete.
        if (position == mData.size()) {
            holder.image.setImageURI((String) null);
            holder.image.setBackgroundResource(R.drawable.orders_add);
            holder.status.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            return;
        }
        Picture picture = mData.get(position);
        // Resets the background a recycled add cell may have left.
        holder.image.setBackgroundResource(R.color.line);
        String thumbnail = picture.getThumbnail();
        if (thumbnail != null && thumbnail.startsWith("/")) {
            thumbnail = "file://" + thumbnail;
        }
        holder.image.setImageURI(thumbnail);
        holder.delete.setVisibility(View.VISIBLE);
        // Status -1 shows failed with a retry hint, 1 shows waiting and 2 shows uploading. Any
        // other value hides the overlay.
        switch (picture.getStatus()) {
            case -1:
                holder.status.setText("上传失败\n点击重试");
                holder.status.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.status.setText("等待上传");
                holder.status.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.status.setText("上传中");
                holder.status.setVisibility(View.VISIBLE);
                break;
            default:
                holder.status.setVisibility(View.GONE);
                break;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView status;
        View delete;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            status = itemView.findViewById(R.id.status);
            // The delete id comes from a different package's R class than the other two.
            delete = itemView.findViewById(com.calvonex.photographer.R.id.delete);
        }
    }
}
