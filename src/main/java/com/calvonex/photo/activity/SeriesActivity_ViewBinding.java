/*
 * Connects SeriesActivity's annotated fields and click handlers to the views under a root view,
 * and undoes that in unbind. The constructor looks up each id, casts it to the field's type and
 * stores it on the target. The back button calls onBack, while right_tv and new_ll both call the
 * same onClick, which tells them apart by id. Views that carry listeners are also kept here so
 * unbind can detach them; unbind clears every field and may run only once.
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

public class SeriesActivity_ViewBinding implements Unbinder {
  private SeriesActivity target;

  /**
   * Kept only so unbind can remove the listener set on it; the same applies to the two view fields
   * below.
   */
  private View view2131296851;

  private View view2131296708;

  private View view2131296609;

  @UiThread
  public SeriesActivity_ViewBinding(SeriesActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SeriesActivity_ViewBinding(final SeriesActivity target, View source) {
    this.target = target;

    View view;
    // The description text names the field and method that need this view, for the error raised if
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    view2131296851 = view;
    // The debouncing listener filters rapid repeat taps before passing the click on to onBack.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.right_tv, "field 'mRightTV' and method 'onClick'");
    target.mRightTV = Utils.castView(view, R.id.right_tv, "field 'mRightTV'", TextView.class);
    view2131296708 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.refresh_layout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyLL = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.empty_ll, "field 'mEmptyLL'", LinearLayout.class);
    target.mEmptyIcon = Utils.findRequiredViewAsType(source, R.id.empty_icon, "field 'mEmptyIcon'", ImageView.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mEmptyText'", TextView.class);
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.new_ll, "method 'onClick'");
    view2131296609 = view;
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
    SeriesActivity target = this.target;
    // A second call fails here because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mRightTV = null;
    target.mRecyclerView = null;
    target.mSmartRefreshLayout = null;
    target.mEmptyLL = null;
    target.mEmptyIcon = null;
    target.mEmptyText = null;

    // Listeners are removed so the kept views no longer call back into the finished activity.
    view2131296851.setOnClickListener(null);
    view2131296851 = null;
    view2131296708.setOnClickListener(null);
    view2131296708 = null;
    view2131296609.setOnClickListener(null);
    view2131296609 = null;
  }
}
