/*
 * Wires a FeedbackListActivity's views into its fields, routes taps on the title-bar back button
 * to the activity's onBack, and undoes all of it on unbind. The constructor finds each required
 * view under a root view, casts it to the field's type and stores it. The back button view is also
 * kept in view2131296851 so that unbind can detach its listener. unbind must run only once, and
 * afterwards the activity's fields are null.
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

public class FeedbackListActivity_ViewBinding implements Unbinder {
  private FeedbackListActivity target;

  private View view2131296851;

  @UiThread
  public FeedbackListActivity_ViewBinding(FeedbackListActivity target) {
    // With no root given, the activity's decor view is searched, so every bound id must be present
    // in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackListActivity_ViewBinding(final FeedbackListActivity target, View source) {
    this.target = target;

    View view;
    // The description text is used only in the error thrown when the id is not found under source.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    view2131296851 = view;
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
    FeedbackListActivity target = this.target;
    // A second call to unbind throws here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mRecyclerView = null;
    target.mSmartRefreshLayout = null;
    target.mEmptyLL = null;
    target.mEmptyIcon = null;
    target.mEmptyText = null;

    view2131296851.setOnClickListener(null);
    view2131296851 = null;
  }
}
