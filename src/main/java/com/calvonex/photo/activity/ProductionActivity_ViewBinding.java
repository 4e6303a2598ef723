/*
 * Binds ProductionActivity's title bar, list, refresh layout and empty-state views into its
 * fields, and sends back-button clicks to onBack; unbind nulls the fields and detaches the
 * listener. Each lookup throws IllegalStateException through Butter Knife's Utils when an id is
 * missing or the view has the wrong type, so the layout must contain all seven ids.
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

public class ProductionActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which makes a second unbind throw.
   */
  private ProductionActivity target;

  /**
   * Held only so that unbind can remove the click listener.
   */
  private View mBackButtonView;

  @UiThread
  public ProductionActivity_ViewBinding(ProductionActivity target) {
    // The decor view is the search root, so the content view must be set before this constructor
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProductionActivity_ViewBinding(final ProductionActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    mBackButtonView = view;
    // The debouncing listener ignores a click that arrives while an earlier debounced click is
    // still pending, so a double tap calls onBack once.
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
    ProductionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mRecyclerView = null;
    target.mSmartRefreshLayout = null;
    target.mEmptyLL = null;
    target.mEmptyIcon = null;
    target.mEmptyText = null;

    // Detaching the listener releases the reference to target that the listener captured.
    mBackButtonView.setOnClickListener(null);
    mBackButtonView = null;
  }
}
