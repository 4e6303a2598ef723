/*
 * Binds Series objects to rows with a cover thumbnail, the name, and a line combining the
 * category's display name with the original and refined photo counts. Category keys are mapped to
 * names through two parallel string arrays loaded once from resources. A single isEdit flag,
 * flipped by setEdit, decides on every bind whether the delete area is visible.
 */
package com.calvonex.photo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.model.Series;
import com.calvonex.photo.network.ApiManager;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Series rows: cover, name, category and photo counts. item_ll and, in edit mode, delete_ll go to
 * the listener with the row's position.
 */
public class SeriesAdapter extends BaseAdapter<Series> {

    /**
     * Read only in onBindViewHolder, so a change takes effect only after the rows are rebound.
     */
    private boolean isEdit;
    /**
     * Parallel to categoryNames: the key at index i has its display name at the same index.
     */
    private final String[] categoryKeys;
    private final String[] categoryNames;

    public SeriesAdapter(Context context) {
        super(context);
        categoryKeys = context.getResources().getStringArray(R.array.category_keys);
        categoryNames = context.getResources().getStringArray(R.array.category_names);
    }

    public boolean isEdit() {
        return isEdit;
    }

    /** Switches edit mode on or off and redraws the rows. */
    public void setEdit() {
        isEdit = !isEdit;
        // Rebinds every visible row, so all delete areas appear or disappear together.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_series, parent, false);
        ViewHolder holder = new ViewHolder(view);
        bindClick(holder.itemLl, holder);
        // Both areas get the same holder and are wired once per created view. While hidden, the
        // delete area is GONE and so receives no taps.
        bindClick(holder.deleteLl, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Series series = mData.get(position);
        holder.name.setText(series.getName());
        String category = "";
        // The loop stops at the shorter array, so arrays of different lengths cannot overflow. A
        // null or unknown category matches nothing and leaves the prefix empty.
        for (int i = 0; i < categoryKeys.length && i < categoryNames.length; i++) {
            if (categoryKeys[i].equals(series.getCategory())) {
                category = "#" + categoryNames[i] + "  ";
                break;
            }
        }
        // For example, a matched name N with 30 original and 5 refined photos gives "#N  出片30张
        // 精修5张"; with no match, the text starts at "出片".
        holder.category.setText(category + "出片" + series.getOrigin_photo_count() + "张  精修"
                + series.getRefine_photo_count() + "张");
        // Only the first photo in the list is used as the cover.
        if (series.getPhotos() != null && series.getPhotos().size() > 0) {
            holder.cover.setImageURI(ApiManager.getInstance().generateThumbnailUrl(series.getPhotos().get(0).getPhoto_key()));
        } else {
            // The cast picks the String overload of setImageURI, since a bare null would be
            // ambiguous. Clearing the image keeps a recycled view from showing the previous row's
            // cover.
            holder.cover.setImageURI((String) null);
        }
        // Set on every bind, so a recycled view never keeps the visibility it had for another row.
        holder.deleteLl.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View itemLl;
        View deleteLl;
        SimpleDraweeView cover;
        TextView name;
        TextView category;

        ViewHolder(View itemView) {
            super(itemView);
            itemLl = itemView.findViewById(R.id.item_ll);
            deleteLl = itemView.findViewById(R.id.delete_ll);
            cover = itemView.findViewById(R.id.cover);
            name = itemView.findViewById(R.id.name);
            category = itemView.findViewById(R.id.category);
        }
    }
}
