/*
 * Connects RushOrderActivity's annotated fields to views looked up by id, either in its window or
 * in a given root view. Clicks on the back button are routed to onBack through a debouncing
 * listener. unbind reverses this by nulling every bound field and detaching that listener, and it
 * may be called only once.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.calvonex.photographer.R;

public class RushOrderActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are gone.
   */
  private RushOrderActivity target;

  /**
   * Kept so that unbind can remove the click listener installed here.
   */
  private View titlebarBackView;

  @UiThread
  public RushOrderActivity_ViewBinding(RushOrderActivity target) {
    // Binds against the activity's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RushOrderActivity_ViewBinding(final RushOrderActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing; the message names the field and the method that need the view.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    titlebarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.refresh_layout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyLL = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.empty_ll, "field 'mEmptyLL'", LinearLayout.class);
    target.mEmptyIcon = Utils.findRequiredViewAsType(source, R.id.empty_icon, "field 'mEmptyIcon'", ImageView.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mEmptyText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RushOrderActivity target = this.target;
    // A second unbind fails loudly instead of nulling everything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mRecyclerView = null;
    target.mSmartRefreshLayout = null;
    target.mEmptyLL = null;
    target.mEmptyIcon = null;
    target.mEmptyText = null;

    // Removing the listener drops its reference to the activity.
    titlebarBackView.setOnClickListener(null);
    titlebarBackView = null;
  }
}
