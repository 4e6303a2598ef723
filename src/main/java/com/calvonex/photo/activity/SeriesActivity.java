/*
 * Lists the user's series (packages) page by page in a pull-to-refresh list. It either returns a
 * picked series to the caller or opens one for creating and editing. A refresh sets the page to 1
 * and a load-more advances it; both go through loadData, whose callback clears mPackageList,
 * appends to it, hands it to the adapter, and steps the page back when nothing new arrives.
 * Deleting, picking and editing all index into that same list by adapter position, so it must stay
 * in step with what the adapter shows. Any editor that returns RESULT_OK triggers a fresh refresh.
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
import com.calvonex.photo.adapter.SeriesAdapter;
import com.calvonex.photo.model.Series;
import com.calvonex.photo.model.response.PackagesResponse;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.ToastUtil;
import com.calvonex.photographer.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 作品集列表
 */
public class SeriesActivity extends BaseActivity implements BaseAdapter.OnItemViewClickListener
{
    @BindView(R.id.titlebar_back)
    ImageButton mBackButton;
    @BindView(R.id.titlebar_title)
    TextView mTitleTextView;
    @BindView(R.id.right_tv)
    TextView mRightTV;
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
     * Used both for creating a new series and for editing an existing one, so onActivityResult
     * refreshes the list after either.
     */
    private static final int NEW_SERIES_REQUEST_CODE = 0x900;
    /**
     * Passed with mPage to queryPackages as the number of series asked for in each request.
     */
    private static final int PAGE_SIZE = 20;//每页数据

    /**
     * One-based page index. It is set to 1 on refresh and raised on load-more. It is lowered again
     * when a later page fails or comes back empty, so the next load-more asks for the same page.
     */
    private int mPage;
    private SeriesAdapter mAdpter;
    /**
     * Series from every page loaded so far, in order. It is cleared only when page 1 starts
     * loading, and it is handed whole to the adapter after each change.
     */
    private List<Series> mPackageList = new ArrayList<>();
    /**
     * Read from the "is_select" extra; when true, tapping an item returns it to the caller instead
     * of opening the editor.
     */
    private boolean isSelect;//是否从选择作品集进入

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSelect = getIntent().getBooleanExtra("is_select", false);
        setContentView(com.calvonex.photo.R.layout.activity_series);
        initView();
    }

    private void initView() {
        mEmptyIcon.setImageResource(com.calvonex.photo.R.drawable.series_empty);
        mEmptyText.setText(com.calvonex.photo.R.string.series_empty_text);
        mTitleTextView.setText(com.calvonex.photo.R.string.series_title);
        mBackButton.setVisibility(View.VISIBLE);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mAdpter = new SeriesAdapter(this);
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
                mPage ++;
                loadData();
            }
        });

        // Load-more stays off until a response shows that the server holds more series than have
        // been loaded.
        mSmartRefreshLayout.setEnableLoadMore(false);
        // Starts the first load by firing the refresh listener, which resets the page to 1.
        mSmartRefreshLayout.autoRefresh();
    }

    @OnClick(R.id.titlebar_back)
    public void onBack(View view) {
        finish();
    }

    @OnClick({com.calvonex.photo.R.id.new_ll, R.id.right_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case com.calvonex.photo.R.id.new_ll:
                Intent i = new Intent(context, NewSeriesActivity.class);
                startActivityForResult(i, NEW_SERIES_REQUEST_CODE);
                break;
            case R.id.right_tv:
                // The label is picked from the edit state before setEdit is called: in edit mode
                // it goes back to the edit text, otherwise it shows the complete text.
                if(mAdpter.isEdit()) {
                    mRightTV.setText(com.calvonex.photo.R.string.edit_text);
                } else {
                    mRightTV.setText(com.calvonex.photo.R.string.complete_text);
                }
                mAdpter.setEdit();
                break;
        }
    }

    private void loadData() {
        ApiManager.getInstance().queryPackages(new HttpCallback<PackagesResponse>() {
            @Override
            public void onStart() {
                super.onStart();
                // A refresh replaces the list rather than adding to it. It also clears any earlier
                // no-more-data mark so load-more can work again.
                if (mPage == 1) {
                    mPackageList.clear();
                    mAdpter.notifyDataSetChanged();
                    mSmartRefreshLayout.setNoMoreData(false);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends whichever indicator started the request: the refresh for page 1, or the
                // load-more for any later page.
                if (mPage == 1) {
                    if (mSmartRefreshLayout != null) {
                        mSmartRefreshLayout.finishRefresh();
                    }
                } else {
                    if (mSmartRefreshLayout != null) {
                        mSmartRefreshLayout.finishLoadmore();
                    }
                }
            }

            @Override
            public void onResponse(Call<PackagesResponse> call, Response<PackagesResponse> response) {
                super.onResponse(call, response);
                PackagesResponse packagesResponse = response.body();

                // Only a non-empty page changes the list; an empty or missing body goes to the
                // branch below.
                if (packagesResponse != null && packagesResponse.getPackages() != null && packagesResponse.getPackages().size() > 0) {
                    mEmptyLL.setVisibility(View.GONE);
                    List<Series> list = packagesResponse.getPackages();

                    mPackageList.addAll(list);
                    mAdpter.setData(mPackageList);

                    // Load-more ends only when the loaded count equals the server's total exactly.
                    // For example, with a total of 45 and pages of 20, pages 1 and 2 give 20 and
                    // 40 and keep load-more on, and page 3 reaches 45 and stops it.
                    if (mPackageList.size() == packagesResponse.getCount()) {
                        if (mSmartRefreshLayout != null) {
                            mSmartRefreshLayout.finishLoadmoreWithNoMoreData();
                        }
                    } else {
                        mSmartRefreshLayout.setEnableLoadMore(true);
                    }
                } else {
                    // An empty later page undoes the increment from onLoadMore; an empty first
                    // page shows the empty view instead.
                    if (mPage > 1) {
                        mPage--;
                    } else if (mPage == 1){
                        mEmptyLL.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<PackagesResponse> call, Throwable t) {
                super.onFailure(call, t);
                // Undoes the load-more increment so the failed page is requested again next time;
                // page 1 needs no rollback.
                if (mPage > 1) {
                    mPage--;
                }
            }
        }, mPage, PAGE_SIZE);
    }

    /**
     * Deletes the series at position on the server. Its package id is read from mPackageList when
     * the request is built, and the entry is removed from the list only after the request
     * succeeds. A wait dialog covers the request; a failure leaves the list unchanged and shows a
     * toast.
     */
    private void delete(final int position) {
        ApiManager.getInstance().deletePackage(new HttpCallback<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitDialog();
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                super.onResponse(call, response);
                mPackageList.remove(position);
                mAdpter.setData(mPackageList);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                super.onFailure(call, t);
                ToastUtil.showToast(context, "删除失败");
            }
        }, mPackageList.get(position).getPackage_id());
    }

    /**
     * Handles taps routed from the adapter's item views: delete_ll deletes the series, and item_ll
     * either picks it or opens it.
     */
    @Override
    public void onItemViewClick(View view, int position) {
        switch (view.getId()) {
            case com.calvonex.photo.R.id.delete_ll:
                delete(position);
                break;
            case com.calvonex.photo.R.id.item_ll:
                if (isSelect) {
                    Intent data = new Intent();
                    // Returns the picked series id, plus the first photo's key as a cover only
                    // when the series has photos, so a caller must allow "series_cover" to be
                    // missing.
                    data.putExtra("select_package_id", mPackageList.get(position).getPackage_id());
                    if (mPackageList.get(position).getPhotos() != null && mPackageList.get(position).getPhotos().size() > 0) {
                        data.putExtra("series_cover", mPackageList.get(position).getPhotos().get(0).getPhoto_key());
                    }
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // Opens the editor with the existing package_id, sharing the request code used
                    // for new series.
                    Intent i = new Intent(context, NewSeriesActivity.class);
                    i.putExtra("package_id", mPackageList.get(position).getPackage_id());
                    startActivityForResult(i, NEW_SERIES_REQUEST_CODE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed editor results leave the list as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == NEW_SERIES_REQUEST_CODE) {
                mSmartRefreshLayout.autoRefresh();
            }
        }
    }
}
