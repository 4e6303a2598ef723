/*
 * Shows the live shooting tasks in a paged list with pull-to-refresh and load-more, and opens a
 * task's detail on tap. A refresh sets mPage to 1, and loadData then clears mLiveList before
 * appending. Load-more raises mPage, and an empty or failed page steps it back so the same page is
 * requested again. Rows edited in the detail screen come back through onActivityResult and are
 * patched in place at clickPosition. Creating a new live triggers a full refresh.
 */
package com.calvonex.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calvonex.photo.activity.Live.LiveDetailActivity;
import com.calvonex.photo.adapter.BaseAdapter;
import com.calvonex.photo.adapter.LiveListAdapter;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.model.DetailTask;
import com.calvonex.photo.model.ShootingTask;
import com.calvonex.photo.model.response.ShootingTaskResponse;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.KtUtilKt;
import com.calvonex.photo.utils.ToastUtil;
import com.calvonex.photographer.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LiveListActivity extends BaseActivity implements BaseAdapter.OnItemViewClickListener {

  /**
   * Number of rows requested per page.
   */
  private static final int PAGE_SIZE = 20;

  private LiveListAdapter mAdpter;

  @BindView(R.id.titlebar_back)
  ImageButton mBackButton;
  @BindView(R.id.titlebar_title)
  TextView mTitleTextView;

  @BindView(com.calvonex.photo.R.id.recycler_view)
  RecyclerView mRecyclerView;
  @BindView(com.calvonex.photo.R.id.refresh_layout)
  SmartRefreshLayout mSmartRefreshLayout;
  @BindView(com.calvonex.photo.R.id.livelist_nodata)
  TextView nodata;

  /**
   * One-based page number of the request in flight; it stays 0 until the first refresh.
   */
  private int mPage;
  /**
   * Collects every page loaded since the last refresh, and the adapter is handed this same list.
   */
  private List<ShootingTask> mLiveList = new ArrayList<>();

  /**
   * The row last opened in detail, or -1 before any tap; it is bounds-checked before use.
   */
  private int clickPosition = -1;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.calvonex.photo.R.layout.activity_livelist);
    initView();
  }

  private void initView() {
    mTitleTextView.setText(com.calvonex.photo.R.string.livelist_title);
    mBackButton.setVisibility(View.VISIBLE);

    mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    mAdpter = new LiveListAdapter(this);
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

    // Load-more stays off until the first page shows there is more to fetch.
    mSmartRefreshLayout.setEnableLoadMore(false);
    // Fires the refresh listener, so the first load runs with mPage set to 1.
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
        // Creating a live needs completed profile info. Otherwise the user is sent to the profile
        // screen, which returns no result here.
        if (AccountManager.getInstance(context).isPerfectInfo()) {
          Intent intent = new Intent(context, NewLiveActivity.class);
          startActivityForResult(intent, 0X107);
        } else {
          ToastUtil.showToast(context, com.calvonex.photo.R.string.userinfo_hint);
          startActivity(new Intent(context, UserInfoActivity.class));
        }
        break;
    }
  }

  private void loadData() {
    ApiManager.getInstance().queryShootingTasks(new HttpCallback<ShootingTaskResponse>() {
      @Override
      public void onStart() {
        super.onStart();
        // Clearing happens when the request starts, so the old rows are gone even if page 1 then
        // fails.
        if (mPage == 1) {
          mLiveList.clear();
          mAdpter.notifyDataSetChanged();
          mSmartRefreshLayout.setNoMoreData(false);
        }
      }

      @Override
      public void onFinish() {
        super.onFinish();
        if (mPage == 1) {
          // The null checks guard against the layout being gone by the time the request finishes.
          if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.finishRefresh();
          }
        } else {
          if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.finishLoadMore();
          }
        }
      }

      @Override
      public void onResponse(Call<ShootingTaskResponse> call, Response<ShootingTaskResponse> response) {
        super.onResponse(call, response);
        if (null == nodata) return;
        ShootingTaskResponse tasks = response.body();
        if (tasks != null && tasks.getTasks() != null && tasks.getTasks().size() > 0) {
          if (null != nodata) {
            if (nodata.getVisibility() == View.VISIBLE) {
              nodata.setVisibility(View.GONE);
            }
            List<ShootingTask> list = tasks.getTasks();
            mLiveList.addAll(list);
            mAdpter.setData(mLiveList);

            // Load-more ends when the rows held reach the server's total. With a count of 45 and
            // pages of 20, pages 1, 2 and 3 hold 20, 20 and 5 rows, and after the third page the
            // size reaches 45.
            if (mLiveList.size() == tasks.getCount()) {
              mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
            } else if (mPage == 1) {
              mSmartRefreshLayout.setEnableLoadMore(true);
            }
          }
        } else {
          // An empty first page shows the no-data text. An empty later page rolls mPage back so
          // the next load-more requests it again: if page 3 comes back empty, mPage returns to 2.
          if (mPage == 1) {
            nodata.setVisibility(View.VISIBLE);
          }
          if (mPage > 1) {
            mPage--;
          }
        }
      }

      @Override
      public void onFailure(Call<ShootingTaskResponse> call, Throwable t) {
        super.onFailure(call, t);
        // A failed later page is rolled back the same way, while a failed first page leaves mPage
        // at 1.
        if (mPage > 1) {
          mPage--;
        }
      }
    }, mPage, PAGE_SIZE);
  }

  @Override
  public void onItemViewClick(View view, int position) {
    // Remembered so that onActivityResult knows which row the detail screen may have edited.
    this.clickPosition = position;
    LiveDetailActivity.Companion.launch(this, mLiveList.get(position).getShoot_task_id());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    KtUtilKt.ld("onActivityResult: requestCode ==> " + requestCode + " resultCode ==> " + resultCode, "zzz");

    if (RESULT_OK == resultCode) {
      switch (requestCode) {
        case 0X106:
          // A deleted task comes back as intent_deleted; the list is reloaded without it.
          if (data.getBooleanExtra("intent_deleted", false)) {
            mSmartRefreshLayout.autoRefresh();
            break;
          }
          // The bounds check skips the patch if no row was tapped or the list no longer reaches
          // that position.
          if (clickPosition >= 0 && clickPosition < mLiveList.size()) {
            // Copies the edited task's fields from the intent_task extra onto the existing row
            // instead of reloading the list.
            DetailTask t = data.getParcelableExtra("intent_task");
            if (t == null) break;
            mLiveList.get(clickPosition).setCover_photo_key(t.coverPhotoKey);
            mLiveList.get(clickPosition).setTask_name(t.taskName);
            mLiveList.get(clickPosition).setAddress1(t.address1);
            mLiveList.get(clickPosition).setAddress1_name(t.address1Name);
            mLiveList.get(clickPosition).setAddress2(t.address2);
            mLiveList.get(clickPosition).setAddress2_name(t.address2Name);
            mLiveList.get(clickPosition).setAddress3(t.address3);
            mLiveList.get(clickPosition).setAddress3_name(t.address3Name);
            mLiveList.get(clickPosition).setPlan_shoot_time(t.planShootTime);
            mLiveList.get(clickPosition).setStatus(t.status);
            mAdpter.notifyDataSetChanged();
          }
          break;
        /** 创建直播 **/
        case 0X107:
          // After a live is created, the list is reloaded from page 1 so that it includes the new
          // one.
          mSmartRefreshLayout.autoRefresh();
          break;
      }
    }
  }
}
