/*
 * Connects WorkareaActivity's view fields and click handlers to views in its layout, and undoes
 * that on unbind. The constructor finds each required view under the given root, casts it to the
 * field's type, and attaches listeners that call onBack and onClick. unbind clears the fields and
 * listeners and may run only once.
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

import com.calvonex.photographer.R;

public class WorkareaActivity_ViewBinding implements Unbinder {
  private WorkareaActivity target;

  private View backView;
  private View areaView;

  @UiThread
  public WorkareaActivity_ViewBinding(WorkareaActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WorkareaActivity_ViewBinding(final WorkareaActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, and it is used in the error raised when
    // the view is missing.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    backView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap does not call
    // onBack twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mAreaTV = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.area, "field 'mAreaTV'", TextView.class);
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.area_ll, "method 'onClick'");
    areaView = view;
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
    WorkareaActivity target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mRecyclerView = null;
    target.mAreaTV = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    backView.setOnClickListener(null);
    backView = null;
    areaView.setOnClickListener(null);
    areaView = null;
  }
}
