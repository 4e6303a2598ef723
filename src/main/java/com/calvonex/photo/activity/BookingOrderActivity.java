/*
 * Lists the photographer's group-shoot booking orders page by page in a pull-to-refresh list. It
 * opens order details when a row is tapped and starts a new booking from the new-order button. A
 * refresh resets mPage to 1 and load-more increments it; loadData requests that page, and its
 * callback appends the results to mOrderList, which both the adapter and item clicks use. The list
 * reloads on pull, on an observer notification from the application, and when the details screen
 * returns RESULT_OK.
 */
package com.calvonex.photo.activity;

import android.content.Intent;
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
import com.calvonex.photo.adapter.BaseAdapter;
import com.calvonex.photo.adapter.BookingOrderAdapter;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.app.ObserverModeListener;
import com.calvonex.photo.app.PhotoApplication;
import com.calvonex.photo.model.Order;
import com.calvonex.photo.model.response.OrderListResponse;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.ToastUtil;
import com.calvonex.photographer.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BookingOrderActivity extends BaseActivity implements BaseAdapter.OnItemViewClickListener {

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

    private BookingOrderAdapter mAdpter;

    /**
     * Holds every page loaded since the last refresh, in the same order the adapter shows.
     */
    private List<Order> mOrderList = new ArrayList<>();

    /**
     * The page number of the request in flight or the last one finished. It starts at 0 and
     * becomes 1 on the first refresh.
     */
    private int mPage;
    private static final int PAGE_SIZE = 20;
    private static final int ORDER_DETAILS_REQUEST_CODE = 257;

    /**
     * The null check covers a notification that arrives after unbind has cleared the bound refresh
     * layout.
     */
    private ObserverModeListener mObserverModeListener = new ObserverModeListener() {
        @Override
        public void toUpate(Bundle bundle) {
            if (mSmartRefreshLayout != null) {
                mSmartRefreshLayout.autoRefresh();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calvonex.photo.R.layout.activity_booking_order);
        initView();
        ((PhotoApplication) getApplication()).registerObserver(273, mObserverModeListener);
    }

    private void initView() {
        mEmptyIcon.setImageResource(com.calvonex.photo.R.drawable.booking_empty);
        mEmptyText.setText(com.calvonex.photo.R.string.booking_order_empty_text);

        mTitleTextView.setText(com.calvonex.photo.R.string.booking_order_title);
        mBackButton.setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mAdpter = new BookingOrderAdapter(context);
        mRecyclerView.setAdapter(mAdpter);
        mAdpter.setOnItemViewClickListener(this);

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


        // Load-more stays off until a first page shows that more orders exist, so an empty or
        // short list doesn't offer it.
        mSmartRefreshLayout.setEnableLoadMore(false);
        // autoRefresh fires the refresh listener, which sets mPage to 1 and loads the first page.
        mSmartRefreshLayout.autoRefresh();
    }

    @OnClick(R.id.titlebar_back)
    public void onBack(View view) {
        finish();
    }

    @OnClick({com.calvonex.photo.R.id.new_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case com.calvonex.photo.R.id.new_ll:
                // A user without a completed profile is sent to UserInfoActivity instead of the
                // new-booking screen.
                if (!AccountManager.getInstance(context).isPerfectInfo()) {
                    ToastUtil.showToast(context, com.calvonex.photo.R.string.userinfo_hint);
                    startActivity(new Intent(context, UserInfoActivity.class));
                } else
                    startActivity(NewBookingOrderActivity.class);
                break;
        }
    }

    private void loadData() {
        ApiManager.getInstance().getGroupShootOrders(new HttpCallback<OrderListResponse>() {
            @Override
            public void onStart() {
                super.onStart();
                // Page 1 replaces the list, so old rows are dropped and any no-more-data state
                // from an earlier pass is reset.
                if (mPage == 1) {
                    mOrderList.clear();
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
                    mSmartRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onResponse(Call<OrderListResponse> call, Response<OrderListResponse> response) {
                super.onResponse(call, response);
                OrderListResponse order = response.body();
                // A null body, a null order list and an empty order list all count as no data.
                if (order == null || order.getOrders() == null || order.getOrders().size() <= 0) {
                    // Stepping mPage back means the next load-more requests the same page again
                    // instead of skipping it.
                    if (mPage > 1) {
                        mPage--;
                    } else if (mPage == 1) {
                        mEmptyLL.setVisibility(View.VISIBLE);
                    }
                } else {
                    mEmptyLL.setVisibility(View.GONE);
                    List<Order> orderList = order.getOrders();
                    mOrderList.addAll(orderList);
                    mAdpter.setData(mOrderList);

                    // The end of the data is reached when the accumulated row count equals the
                    // server's total count. For example, with 45 orders and PAGE_SIZE 20, pages 1
                    // and 2 bring the list to 20 and then 40 rows and enable load-more. Page 3
                    // brings it to 45 and marks that there is no more data.
                    if (mOrderList.size() == order.getCount()) {
                        mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mSmartRefreshLayout.setEnableLoadMore(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderListResponse> call, Throwable t) {
                super.onFailure(call, t);
                // A failed load-more rolls the page back so that page is retried; a failed refresh
                // leaves mPage at 1.
                if (mPage > 1) {
                    mPage--;
                }
            }
        }, mPage, PAGE_SIZE);
    }

    @Override
    public void onItemViewClick(View view, int position) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        // position can index mOrderList directly because the adapter was given that same list.
        intent.putExtra("order_id", mOrderList.get(position).getOrder_id());
        startActivityForResult(intent, ORDER_DETAILS_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the details screen started with ORDER_DETAILS_REQUEST_CODE reloads
        // the list from page 1.
        if (resultCode == RESULT_OK && ORDER_DETAILS_REQUEST_CODE == requestCode) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    /**
     * The observer is removed before super.onDestroy releases the bindings, so the application
     * stops calling into this activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        ((PhotoApplication) getApplication()).unRegisterObserver(273, mObserverModeListener);
        super.onDestroy();
    }
}
