/*
 * Shows the user's notices as a paged list with pull-to-refresh and load-more, marks a notice read
 * when it is tapped and opens the screen its type points to. It also keeps the host activity's
 * unread badge in step. loadData fetches page mPage of PAGE_SIZE items. Page 1 clears mNewsList
 * first, later pages append, and a failed or empty later page steps mPage back. mTotalCount and
 * mReadCount come from each non-empty response and are raised locally on taps, and unreadCount
 * pushes their difference to MainActivity.
 */
package com.calvonex.photo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calvonex.photo.activity.EventActivity;
import com.calvonex.photo.activity.FeedbackListActivity;
import com.calvonex.photo.activity.Live.LiveDetailActivity;
import com.calvonex.photo.activity.MainActivity;
import com.calvonex.photo.activity.OrderDetailsActivity;
import com.calvonex.photo.activity.RushOrderDetailsActivity;
import com.calvonex.photo.activity.WebActivity;
import com.calvonex.photo.adapter.BaseAdapter;
import com.calvonex.photo.adapter.MessageAdapter;
import com.calvonex.photo.model.News;
import com.calvonex.photo.model.response.NewsListResponse;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photographer.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MessageFragment extends BaseFragment implements BaseAdapter.OnItemViewClickListener {

    private static final int PAGE_SIZE = 20;

    @BindView(R.id.titlebar_back) ImageButton mBackButton;
    @BindView(R.id.titlebar_title) TextView mTitleTextView;
    @BindView(com.calvonex.photo.R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(com.calvonex.photo.R.id.refresh_layout) SmartRefreshLayout mSmartRefreshLayout;

    /**
     * The 1-based page loadData asks for; refresh sets it to 1 and load-more raises it.
     */
    private int mPage;
    private MessageAdapter mAdpter;
    /**
     * Collects every loaded page; the adapter gets this same list after each append, and clicks
     * index into it by adapter position.
     */
    private List<News> mNewsList = new ArrayList<>();
    /**
     * The badge shows total minus read; 30 total and 25 read give 5.
     */
    private int mTotalCount;
    private int mReadCount;

    @Override
    protected void init(LayoutInflater inflater, Bundle savedInstanceState) {
        setContentView(inflater, com.calvonex.photo.R.layout.fragment_message);
        initView();
    }

    private void initView() {
        mTitleTextView.setText(com.calvonex.photo.R.string.message_text);
        mBackButton.setVisibility(View.GONE);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        mAdpter = new MessageAdapter(context);
        mRecyclerView.setAdapter(mAdpter);
        mAdpter.setOnItemViewClickListener(this);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Page 1 marks a full reload: onStart clears the list (and the rows shown) and
                // resets the no-more-data state before results are appended.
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
        // Load-more stays off until a response shows that more notices remain; autoRefresh runs
        // onRefresh, which loads page 1.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Updates the badge whenever the fragment is shown again, and onResume does the same while it
     * is visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            unreadCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            unreadCount();
        }
    }

    private void loadData() {
        ApiManager.getInstance().getNews(new HttpCallback<NewsListResponse>() {
            @Override
            public void onStart() {
                super.onStart();
                if (mPage == 1) {
                    mNewsList.clear();
                    mAdpter.notifyDataSetChanged();
                    mSmartRefreshLayout.setNoMoreData(false);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (mPage == 1) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onResponse(Call<NewsListResponse> call, Response<NewsListResponse> response) {
                super.onResponse(call, response);
                NewsListResponse newsResponse = response.body();
                // An empty or missing page leaves the list unchanged, and on a later page mPage
                // steps back so the next load-more asks for that page again.
                if (newsResponse != null && newsResponse.getNews() != null && newsResponse.getNews().size() > 0) {
                    List<News> list = newsResponse.getNews();
                    mNewsList.addAll(list);
                    mAdpter.setData(mNewsList);
                    mTotalCount = newsResponse.getCount();
                    mReadCount = newsResponse.getRead_count();
                    // Paging ends when the collected size equals the server count; with 45
                    // notices, pages of 20 give 20, 40, then 45, and only the third stops
                    // load-more.
                    if (mNewsList.size() == newsResponse.getCount()) {
                        mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mSmartRefreshLayout.setEnableLoadMore(true);
                    }
                    if (mPage == 1) {
                        unreadCount();
                    }
                } else {
                    if (mPage > 1) {
                        mPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<NewsListResponse> call, Throwable t) {
                super.onFailure(call, t);
                // After a failed page 3, mPage returns to 2, so the next load-more retries page 3.
                if (mPage > 1) {
                    mPage--;
                }
            }
        }, mPage, PAGE_SIZE);
    }

    @Override
    public void onItemViewClick(View view, int position) {
        News news = mNewsList.get(position);
        if (news.getIs_read() == 0) {
            readNew(news);
            news.setIs_read(1);
            save(position);
            mAdpter.notifyItemChanged(position);
            mReadCount++;
            unreadCount();
        }
        if ("GETTING_STARTED".equals(news.getType())) {
            startActivity(WebActivity.class);
        } else if ("NEW_TASK".equals(news.getType()) || "ACCEPT_TASK".equals(news.getType())) {
            Intent intent = new Intent(context, RushOrderDetailsActivity.class);
            intent.putExtra("is_message", true);
            intent.putExtra("rush_task_id", news.getRef_id());
            activity.startActivity(intent);
        } else if ("NEW_ACTIVITY".equals(news.getType())) {
            Intent intent = new Intent(context, EventActivity.class);
            intent.putExtra("shoot_activity_id", news.getRef_id());
            activity.startActivity(intent);
        } else if ("REPLY_USER_MESSAGE".equals(news.getType())) {
            startActivity(FeedbackListActivity.class);
        } else if ("GROUP_ORDER_SUCCESS".equals(news.getType())
                || "GROUP_ORDER_FAIL".equals(news.getType())) {
            Intent intent = new Intent(context, OrderDetailsActivity.class);
            intent.putExtra("order_id", news.getRef_id());
            startActivity(intent);
        } else if ("TASK_WILL_BEGIN".equals(news.getType()) || "TASK_ENDED".equals(news.getType())) {
            LiveDetailActivity.Companion.launch(activity, news.getRef_id());
        }
    }

    /**
     * Tells the server the notice was read; if the call fails, the notice's flag goes back to 0.
     */
    private void readNew(final News news) {
        ApiManager.getInstance().setNewsIsRead(new HttpCallback<Object>() {
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                super.onFailure(call, t);
                news.setIs_read(0);
            }
        }, news.getNotice_id());
    }

    private void save(int position) {
    }

    /**
     * Needs the host to be MainActivity because of the cast; before the first response both counts
     * are 0, so the badge is set to 0.
     */
    private void unreadCount() {
        ((MainActivity) activity).updateBadge(mTotalCount - mReadCount);
    }
}
