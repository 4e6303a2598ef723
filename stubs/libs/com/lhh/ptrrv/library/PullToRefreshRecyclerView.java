// Stand-in for PtrrvLibrary's PullToRefreshRecyclerView, written for this project from the app's calls (task-execution screen lists).
package com.lhh.ptrrv.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A SwipeRefreshLayout around an inner RecyclerView. When the last item scrolls into view, more
 * items may exist (onFinishLoading(true, ..)), nothing is loading and the list holds at least
 * setLoadMoreCount items, the paging listener is called once and a footer spinner shows until
 * onFinishLoading / setOnLoadMoreComplete.
 */
public class PullToRefreshRecyclerView extends SwipeRefreshLayout {

    public interface PagingableListener {
        void onLoadMoreItems();
    }

    private final RecyclerView recyclerView;
    private final ProgressBar footer;
    private PagingableListener pagingableListener;
    private boolean hasMoreItems;
    private boolean loading;
    private int loadMoreCount;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout container = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        container.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        footer = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        footer.setPadding(pad, pad, pad, pad);
        footer.setVisibility(View.GONE);
        container.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                maybeLoadMore();
            }
        });
    }

    @Override
    public boolean canChildScrollUp() {
        return recyclerView.canScrollVertically(-1);
    }

    private void maybeLoadMore() {
        if (pagingableListener == null || !hasMoreItems || loading) return;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (adapter == null || lm == null) return;
        int count = adapter.getItemCount();
        if (count == 0 || count < loadMoreCount) return;
        int lastVisible = lm instanceof LinearLayoutManager
                ? ((LinearLayoutManager) lm).findLastVisibleItemPosition()
                : (recyclerView.canScrollVertically(1) ? -1 : count - 1);
        if (lastVisible >= count - 1) {
            loading = true;
            footer.setVisibility(View.VISIBLE);
            pagingableListener.onLoadMoreItems();
        }
    }

    public void setPagingableListener(PagingableListener listener) {
        this.pagingableListener = listener;
    }

    /** Ends the current page load (the listener can be called again). */
    public void setOnLoadMoreComplete() {
        loading = false;
        footer.setVisibility(View.GONE);
    }

    /** Ends the current page load and says whether more pages exist. */
    public void onFinishLoading(boolean hasMoreItems, boolean needSetSelection) {
        this.hasMoreItems = hasMoreItems;
        loading = false;
        footer.setVisibility(View.GONE);
        if (needSetSelection && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    /** No paging while the list holds fewer items than this. */
    public void setLoadMoreCount(int count) {
        this.loadMoreCount = count;
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public boolean getSwipeEnable() {
        return isEnabled();
    }

    /** Pull-to-refresh on or off. */
    public void setSwipeEnable(boolean enable) {
        setEnabled(enable);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
