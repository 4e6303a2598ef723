// Stand-in for SmartRefreshLayout 1.0.5's SmartRefreshLayout, written for this project from the app's calls.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A layout around one content view (the list). Pulling down while the list is at its top and
 * releasing past the header height calls the refresh listener; pulling up at the bottom (or a
 * RecyclerView scrolling to its end) calls the load-more listener. The screen ends each state with
 * finishRefresh / finishLoadMore (either spelling).
 *
 * Load-more is off until a load-more listener is set, unless setEnableLoadMore was called first;
 * finishLoadMoreWithNoMoreData blocks it until setNoMoreData(false) / resetNoMoreData().
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private final int indicatorHeight;
    private final int touchSlop;
    private final Indicator header;
    private final Indicator footer;
    private View content;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnLoadmoreListener oldLoadMoreListener;
    private boolean enableLoadMore;
    private boolean enableLoadMoreSet;
    private boolean noMoreData;
    private int state = IDLE;

    private float startY;
    private int dragDirection; // 1 = pulling down, -1 = pulling up, 0 = none
    private float offset;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new Indicator(context);
        footer = new Indicator(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachParts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachParts();
    }

    private void attachParts() {
        if (header.getParent() == null) {
            for (int i = 0; i < getChildCount() && content == null; i++) content = getChildAt(i);
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, Gravity.TOP));
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, Gravity.BOTTOM));
            if (content instanceof RecyclerView) {
                ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Reaching the end of the list loads more without a pull.
                        if (dy > 0 && state == IDLE && loadMoreActive() && !recyclerView.canScrollVertically(1)) {
                            startLoadMore();
                        }
                    }
                });
            }
            applyOffset(0);
        }
    }

    // ---- calls the screens make ----

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!enableLoadMoreSet) enableLoadMore = listener != null || oldLoadMoreListener != null;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        oldLoadMoreListener = listener;
        if (!enableLoadMoreSet) enableLoadMore = listener != null || loadMoreListener != null;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMoreSet = true;
        enableLoadMore = enabled;
        return this;
    }

    /** Shows the refreshing state and calls the refresh listener (after the current message). */
    @Override
    public boolean autoRefresh() {
        if (state != IDLE) return false;
        post(new Runnable() {
            @Override
            public void run() {
                if (state == IDLE) startRefresh();
            }
        });
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        // This closes the header at once, while the library's finishRefresh() holds the refreshing
        // state until about a second has passed since it began and only then closes.
        if (state == REFRESHING) {
            state = IDLE;
            animateTo(0);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        // As with finishRefresh, the close starts at once here, while the library's
        // finishLoadMore() waits until about a second has passed since the load began.
        if (state == LOADING) {
            state = IDLE;
            animateTo(0);
        }
        return this;
    }

    public SmartRefreshLayout finishLoadmore() {
        return finishLoadMore();
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        return finishLoadMore();
    }

    public SmartRefreshLayout finishLoadmoreWithNoMoreData() {
        return finishLoadMoreWithNoMoreData();
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    public SmartRefreshLayout resetNoMoreData() {
        return setNoMoreData(false);
    }

    // ---- states ----

    private boolean loadMoreActive() {
        return enableLoadMore && !noMoreData && (loadMoreListener != null || oldLoadMoreListener != null);
    }

    private void startRefresh() {
        state = REFRESHING;
        header.show(true, "正在刷新...");
        animateTo(indicatorHeight);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        state = LOADING;
        footer.show(true, "正在加载...");
        animateTo(-indicatorHeight);
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
        if (oldLoadMoreListener != null) oldLoadMoreListener.onLoadmore(this);
    }

    // ---- touch ----

    private boolean contentCanScroll(int direction) {
        return content != null && content.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state != IDLE || content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                if (dy > touchSlop && refreshListener != null && !contentCanScroll(-1)) {
                    dragDirection = 1;
                } else if (dy < -touchSlop && loadMoreActive() && !contentCanScroll(1)) {
                    dragDirection = -1;
                }
                if (dragDirection != 0) {
                    startY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != IDLE) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - startY;
                if (dragDirection == 0) {
                    if (dy > touchSlop && refreshListener != null && !contentCanScroll(-1)) dragDirection = 1;
                    else if (dy < -touchSlop && loadMoreActive() && !contentCanScroll(1)) dragDirection = -1;
                    else return true;
                    startY = ev.getY();
                    dy = 0;
                }
                float pulled = dy * 0.5f;
                if (dragDirection > 0) {
                    applyOffset(Math.max(0, Math.min(pulled, indicatorHeight * 2f)));
                    header.show(false, offset >= indicatorHeight ? "释放立即刷新" : "下拉刷新");
                } else {
                    applyOffset(Math.min(0, Math.max(pulled, -indicatorHeight * 2f)));
                    footer.show(false, -offset >= indicatorHeight ? "释放立即加载" : "上拉加载更多");
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection > 0 && offset >= indicatorHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else if (dragDirection < 0 && -offset >= indicatorHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startLoadMore();
                } else {
                    animateTo(0);
                }
                dragDirection = 0;
                return true;
            default:
                return true;
        }
    }

    // ---- drawing the pull ----

    private void animateTo(float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void applyOffset(float value) {
        offset = value;
        if (content != null) content.setTranslationY(value);
        header.setTranslationY(value - indicatorHeight);
        footer.setTranslationY(value + indicatorHeight);
        header.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
    }

    /** Default header / footer: a small spinner and a line of text. */
    private static final class Indicator extends LinearLayout {
        private final ProgressBar progress;
        private final TextView text;

        Indicator(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            text = new TextView(context);
            text.setPadding(16, 0, 0, 0);
            addView(progress);
            addView(text);
            setVisibility(INVISIBLE);
        }

        void show(boolean busy, String message) {
            progress.setVisibility(busy ? VISIBLE : GONE);
            text.setText(message);
        }
    }
}
