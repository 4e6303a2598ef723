/*
 * Binds BookingOrderActivity's title bar, list, refresh layout and empty-state views from a root
 * view. It sends clicks on the back button and the new-order button to onBack and onClick. A
 * lookup throws if a required id is missing or has the wrong type, and the message names the field
 * or method. unbind reverses all of this once, nulling the activity's fields and removing both
 * click listeners.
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

public class BookingOrderActivity_ViewBinding implements Unbinder {
  private BookingOrderActivity target;

  private View view7f090253;

  private View view7f090161;

  @UiThread
  public BookingOrderActivity_ViewBinding(BookingOrderActivity target) {
    // Uses the window's decor view as the default search root; it contains the content layout the
    // activity set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookingOrderActivity_ViewBinding(final BookingOrderActivity target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the mBackButton field and the onBack handler, so the view is
    // cast separately for the field.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    view7f090253 = view;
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
    // The new-order view is needed only for its click listener, so it is found without a type
    // check and stored in no activity field.
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.new_ll, "method 'onClick'");
    view7f090161 = view;
    // Rapid repeat taps reach onClick only once, so a double tap cannot open two new-booking
    // screens.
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
    BookingOrderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind hits the exception above.
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mRecyclerView = null;
    target.mSmartRefreshLayout = null;
    target.mEmptyLL = null;
    target.mEmptyIcon = null;
    target.mEmptyText = null;

    // The listeners are removed so these views no longer reach the activity through the click
    // handlers.
    view7f090253.setOnClickListener(null);
    view7f090253 = null;
    view7f090161.setOnClickListener(null);
    view7f090161 = null;
  }
}
