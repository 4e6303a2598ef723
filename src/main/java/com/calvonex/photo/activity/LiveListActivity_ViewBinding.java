/*
 * Wires a LiveListActivity's views and click handlers to their layout ids, and undoes that wiring
 * on unbind. The constructor looks up each required view in the source tree and stores it into the
 * activity's fields. It also attaches debounced click listeners that forward to the activity's
 * onBack and onClick. unbind must be called once afterward to clear those fields and listeners.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.calvonex.photographer.R;

public class LiveListActivity_ViewBinding implements Unbinder {
  private LiveListActivity target;

  /**
   * Kept only so unbind can detach the listener; the activity's mBackButton field is cleared
   * separately.
   */
  private View backView;

  private View newLlView;

  @UiThread
  public LiveListActivity_ViewBinding(LiveListActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set,
    // or the required-view lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveListActivity_ViewBinding(final LiveListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.refresh_layout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.nodata = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.livelist_nodata, "field 'nodata'", TextView.class);
    // This view gets a listener but no field on the activity, so newLlView is the only reference
    // kept for later cleanup.
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.new_ll, "method 'onClick'");
    newLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveListActivity target = this.target;
    // A second unbind throws instead of passing silently, because the first call has already set
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mRecyclerView = null;
    target.mSmartRefreshLayout = null;
    target.nodata = null;

    // The anonymous listeners capture target, so they are detached here to stop these views from
    // keeping the activity reachable.
    backView.setOnClickListener(null);
    backView = null;
    newLlView.setOnClickListener(null);
    newLlView = null;
  }
}
