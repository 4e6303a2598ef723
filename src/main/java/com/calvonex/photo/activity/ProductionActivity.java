/*
 * Shows a vertical list of Live items inside a SmartRefreshLayout. onCreate sets the layout and
 * calls initView. initView fills the empty-state icon and text, sets the title, attaches a
 * ProductionAdapter and the refresh and load-more listeners, then calls autoRefresh so the first
 * data arrives through the refresh path. loadData builds twenty Live entries locally and hands
 * them to the adapter.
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
import com.calvonex.photo.adapter.ProductionAdapter;
import com.calvonex.photo.model.Live;
import com.calvonex.photographer.R;

import java.util.ArrayList;
import java.util.List;

public class ProductionActivity extends BaseActivity {

    @BindView(R.id.titlebar_back)
    ImageButton mBackButton;

    @BindView(R.id.titlebar_title)
    TextView mTitleTextView;

    @BindView(com.calvonex.photo.R.id.empty_ll)
    LinearLayout mEmptyLL;
    @BindView(R.id.empty_icon)
    ImageView mEmptyIcon;
    @BindView(R.id.empty_text)
    TextView mEmptyText;

    @BindView(com.calvonex.photo.R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(com.calvonex.photo.R.id.refresh_layout)
    SmartRefreshLayout mSmartRefreshLayout;

    /**
     * Page counter: reset to 1 on every refresh and incremented on each load-more.
     */
    private int mPage;
    private ProductionAdapter mAdpter;
    /**
     * One list instance is reused across loads; loadData clears and refills it before passing it
     * to the adapter.
     */
    private List<Live> mLiveList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calvonex.photo.R.layout.activity_production);
        // initView touches the bound view fields, so it must run after setContentView.
        initView();
    }

    private void initView() {
        mEmptyLL.setVisibility(View.VISIBLE);
        mEmptyIcon.setImageResource(com.calvonex.photo.R.drawable.production_empty);
        mEmptyText.setText(com.calvonex.photo.R.string.unopen_hint);

        mTitleTextView.setText(com.calvonex.photo.R.string.production_title);
        mBackButton.setVisibility(View.VISIBLE);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));;
        mAdpter = new ProductionAdapter(context);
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
            }
        });
        // Triggers the refresh listener, so the screen loads once when it opens, without a pull.
        mSmartRefreshLayout.autoRefresh();
    }

    @OnClick(R.id.titlebar_back)
    public void onBack(View view) {
        finish();
    }

    private void loadData() {
        // Clearing first makes a repeated refresh replace the data: two refreshes leave 20 items,
        // not 40.
        mLiveList.clear();
        for (int i = 0; i < 20; i++) {
            Live live = new Live("", "享像派直播" + i, "2018-02");
            mLiveList.add(live);
        }
        mSmartRefreshLayout.finishRefresh();
        // Ends the refresh animation, then marks the list as having no more data so the load-more
        // footer stops asking for pages.
        mSmartRefreshLayout.finishLoadmoreWithNoMoreData();
        mAdpter.setData(mLiveList);
    }
}
