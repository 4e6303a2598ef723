/*
 * Shows the messages returned by getSysUserMessages as a paged vertical list with pull-to-refresh
 * and load-more. Refresh resets mPage to 1 and load-more increments it; both then call loadData.
 * Its callback clears the shared list on page 1, appends each page and hands the whole list to the
 * adapter. Load-more starts disabled, is switched on after a first page that does not yet reach
 * the server's total, and ends with no-more-data once the accumulated count equals that total.
 */
package com.calvonex.photo.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calvonex.photo.adapter.FeedbackAdapter;
import com.calvonex.photo.model.Feedback;
import com.calvonex.photo.model.response.FeedbackListResponse;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photographer.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FeedbackListActivity extends BaseActivity {

    @BindView(R.id.titlebar_back)
    ImageButton mBackButton;
    @BindView(R.id.titlebar_title)
    TextView mTitleTextView;
    @BindView(com.calvonex.photo.R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(com.calvonex.photo.R.id.refresh_layout)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(com.calvonex.photo.R.id.empty_ll)
    LinearLayout mEmptyLL;
    @BindView(R.id.empty_icon)
    ImageView mEmptyIcon;
    @BindView(R.id.empty_text)
    TextView mEmptyText;

    /**
     * Page size sent with every request; pages are numbered from 1.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Zero until autoRefresh triggers onRefresh. The listeners and the callback share it, and the
     * callback rolls it back when a later page fails or comes back empty.
     */
    private int mPage;
    private FeedbackAdapter mAdpter;
    /**
     * Holds every loaded page, and the adapter receives this same list each time.
     */
    private List<Feedback> mFeedbackList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calvonex.photo.R.layout.activity_feedback_list);
        initView();
    }

    @OnClick(R.id.titlebar_back)
    public void onBack(View view) {
        finish();
    }

    private void initView() {
        mTitleTextView.setText(com.calvonex.photo.R.string.feedback_record);
        mEmptyIcon.setImageResource(com.calvonex.photo.R.drawable.feedback_empty);
        mEmptyText.setText(com.calvonex.photo.R.string.feedback_empty_text);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mAdpter = new FeedbackAdapter(context);
        mRecyclerView.setAdapter(mAdpter);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mPage = 1;
                loadData();
            }
        });

        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                mPage++;
                loadData();
            }
        });
        // Stays disabled until the first page shows that more items exist.
        mSmartRefreshLayout.setEnableLoadMore(false);
        // Starts the first load through the refresh listener, so mPage is already 1 when loadData
        // runs.
        mSmartRefreshLayout.autoRefresh();
    }

    private void loadData() {
        ApiManager.getInstance().getSysUserMessages(new HttpCallback<FeedbackListResponse>() {
            @Override
            public void onStart() {
                super.onStart();
                // Clearing happens when the request starts, not when it succeeds, so a failed
                // refresh still empties mFeedbackList.
                if (mPage == 1) {
                    mFeedbackList.clear();
                    mSmartRefreshLayout.setNoMoreData(false);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends whichever indicator started the request, chosen by the current mPage.
                if (mPage == 1) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onResponse(Call<FeedbackListResponse> call, Response<FeedbackListResponse> response) {
                super.onResponse(call, response);
                FeedbackListResponse feedbackListResponse = response.body();

                if (feedbackListResponse != null && feedbackListResponse.getMessages() != null && feedbackListResponse.getMessages().size() > 0) {
                    mEmptyLL.setVisibility(View.GONE);
                    List<Feedback> list = feedbackListResponse.getMessages();
                    mFeedbackList.addAll(list);
                    mAdpter.setData(mFeedbackList);
                    //如果是最后一个了,要把refreshlayout关掉
                    if (mFeedbackList.size() == feedbackListResponse.getCount()) {
                        // Example with a total of 45: pages of 20 bring the list to 20, then 40,
                        // then 45, and only the third equals getCount, which ends load-more.
                        mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else if (mPage == 1) {
                        // A first page below the total enables load-more for the next page.
                        mSmartRefreshLayout.setEnableLoadMore(true);
                    }
                } else {
                    if (mPage > 1) {
                        // An empty later page rolls mPage back, so the next load-more asks for the
                        // same page again.
                        mPage--;
                    } else if (mPage == 1) {
                        // The empty view appears only for an empty first page, and a null body
                        // counts as empty.
                        mEmptyLL.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<FeedbackListResponse> call, Throwable t) {
                super.onFailure(call, t);
                // A failed later page rolls the page number back. A failed first page just leaves
                // the list cleared.
                if (mPage > 1) {
                    mPage--;
                }
            }
        }, mPage, PAGE_SIZE);

    }
}
