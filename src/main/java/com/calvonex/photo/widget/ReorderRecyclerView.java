package com.calvonex.photo.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

/**
 * A RecyclerView whose items can be reordered by a long press and a drag (any direction, so it
 * works for lists and grids). When its adapter is a {@link ReorderAdapter}, each step of the drag
 * calls swapElements on neighbouring positions, so the adapter's data follows the moved item; when
 * the item is dropped the adapter is refreshed, so every row is bound again at its new position.
 */
public class ReorderRecyclerView extends RecyclerView {

    public ReorderRecyclerView(Context context) {
        this(context, null);
    }

    public ReorderRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReorderRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(this);
    }

    /** An adapter whose items can be moved; swapElements exchanges two neighbouring items. */
    public abstract static class ReorderAdapter<VH extends ViewHolder> extends Adapter<VH> {
        public abstract void swapElements(int fromIndex, int toIndex);
    }

    private static class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            if (!(recyclerView.getAdapter() instanceof ReorderAdapter)) return 0;
            int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(drag, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder, @NonNull ViewHolder target) {
            ReorderAdapter<?> adapter = (ReorderAdapter<?>) recyclerView.getAdapter();
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (adapter == null || from == NO_POSITION || to == NO_POSITION) return false;
            // A move from one place to another is a run of neighbour swaps.
            if (from < to) {
                for (int i = from; i < to; i++) adapter.swapElements(i, i + 1);
            } else {
                for (int i = from; i > to; i--) adapter.swapElements(i, i - 1);
            }
            adapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(@NonNull final RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Rebinds every row after the drop: rows bound before the drag keep their old position.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        }
    }
}
