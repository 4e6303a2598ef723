/*
 * Shows a paged list of rush orders fetched from the server in a pull-to-refresh list, and opens a
 * detail screen when a row is tapped. Refresh and load-more gestures set mPage and call loadData.
 * Its callback clears the shared mOrderList on page 1, appends each page's orders, hands the whole
 * list to the adapter, and ends the matching refresh or load-more animation. Load-more stays
 * disabled until a response shows that fewer orders are loaded than the reported total. Item
 * clicks index into the same mOrderList the adapter shows, so the two must stay in step.
 */
package com.calvonex.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.calvonex.photo.adapter.BaseAdapter;
import com.calvonex.photo.adapter.RushOrderAdapter;
import com.calvonex.photo.model.Order;
import com.calvonex.photo.model.response.OrderListResponse;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photographer.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registers itself as the adapter's item click listener, so row taps arrive in onItemViewClick.
 */
public class RushOrderActivity extends BaseActivity implements BaseAdapter.OnItemViewClickListener{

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
     * Number of orders requested per page; it is sent with mPage on every request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * 1-based page number of the request in flight. Refresh resets it to 1 and load-more
     * increments it. When a later page fails or comes back empty it steps back, so the next
     * load-more asks for that page again.
     */
    private int mPage;
    private RushOrderAdapter mAdpter;
    /**
     * Orders from all loaded pages; the adapter receives this same list, and click positions index
     * into it.
     */
    private List<Order> mOrderList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calvonex.photo.R.layout.activity_rush_order);
        // initView touches the layout's views, so it runs only after the content view is set.
        initView();
    }

    private void initView() {
        mEmptyIcon.setImageResource(com.calvonex.photo.R.drawable.rush_empty);
        mEmptyText.setText(com.calvonex.photo.R.string.rush_order_empty_text);
        mTitleTextView.setText(com.calvonex.photo.R.string.rush_order);
        mBackButton.setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
        mAdpter = new RushOrderAdapter(context);
        mRecyclerView.setAdapter(mAdpter);
        mAdpter.setOnItemViewClickListener(this);

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts from page 1; onStart then clears the old list.
                mPage = 1;
                loadData();
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advances before loading; the callback decrements again if this page yields
                // nothing or fails.
                mPage++;
                loadData();
            }
        });
        // Load-more starts disabled so that an empty or single-page result never offers the
        // load-more gesture; onResponse enables it once more orders remain.
        mSmartRefreshLayout.setEnableLoadMore(false);
        // Starts the refresh animation, which fires onRefresh and so loads the first page.
        mSmartRefreshLayout.autoRefresh();
    }

    @OnClick(R.id.titlebar_back)
    public void onBack(View view) {
        finish();
    }

    /**
     * Requests page mPage of PAGE_SIZE orders. Every callback step is skipped when mDestroyed is
     * set, so no view is touched then.
     */
    private void loadData() {

        ApiManager.getInstance().getAppointmentShootOrders(new HttpCallback<OrderListResponse>() {
            @Override
            public void onStart() {
                if (!mDestroyed) {
                    super.onStart();
                    // Clearing at request start keeps page-1 results from being appended to the
                    // previous list.
                    if (mPage == 1) {
                        mOrderList.clear();
                        mAdpter.notifyDataSetChanged();
                        mSmartRefreshLayout.setNoMoreData(false);
                    }
                }

            }

            @Override
            public void onFinish() {
                if (!mDestroyed) {
                    super.onFinish();
                    // Page 1 came from a refresh and later pages from load-more, so only the
                    // matching animation is finished.
                    if (mPage == 1) {
                        mSmartRefreshLayout.finishRefresh();
                    } else {
                        mSmartRefreshLayout.finishLoadMore();
                    }
                }

            }

            @Override
            public void onResponse(Call<OrderListResponse> call, Response<OrderListResponse> response) {
                if (!mDestroyed) {
                    super.onResponse(call, response);
                    OrderListResponse orderListResponse = response.body();
                    // A null body, a null order list or an empty list all count as no data.
                    if (orderListResponse != null && orderListResponse.getOrders() != null && orderListResponse.getOrders().size()>0) {
                        mEmptyLL.setVisibility(View.GONE);
                        List<Order> list = orderListResponse.getOrders();
                        mOrderList.addAll(list);
                        // Passes the full list built up so far, not just this page.
                        mAdpter.setData(mOrderList);
                        // Example: with a count of 45 and pages of 20, the list holds 20 after
                        // page 1 and 40 after page 2, so load-more is enabled each time. After
                        // page 3 it holds 45, and load-more is closed with no more data.
                        if (mOrderList.size() == orderListResponse.getCount()) {
                            mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mSmartRefreshLayout.setEnableLoadMore(true);
                        }
                    } else {
                        // An empty later page rolls mPage back so the next load-more repeats it;
                        // an empty first page shows the empty placeholder instead.
                        if (mPage > 1) {
                            mPage--;
                        } else if (mPage == 1) {
                            mEmptyLL.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<OrderListResponse> call, Throwable t) {
                if (!mDestroyed) {
                    super.onFailure(call, t);
                    // Only later pages roll back; a failed refresh leaves mPage at 1.
                    if (mPage > 1) {
                        mPage--;
                    }
                }

            }
        }, mPage, PAGE_SIZE);
    }

    /**
     * position indexes mOrderList, the list given to the adapter. The order's shoot task id is
     * passed under the rush_task_id key that the detail screen reads.
     */
    @Override
    public void onItemViewClick(View view, int position) {
        Intent intent = new Intent(context, RushOrderDetailsActivity.class);
        intent.putExtra("rush_task_id", mOrderList.get(position).getShoot_task_id());
        startActivity(intent);
    }
}
