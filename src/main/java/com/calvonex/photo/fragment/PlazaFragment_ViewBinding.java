/*
 * Binds PlazaFragment's three empty-state views from an inflated source view and clears them again
 * on unbind. Each lookup uses findRequiredViewAsType, which fails when the id is missing or the
 * view has another type.
 */
package com.calvonex.photo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvonex.photo.R;

public class PlazaFragment_ViewBinding implements Unbinder {
  private PlazaFragment target;

  @UiThread
  public PlazaFragment_ViewBinding(PlazaFragment target, View source) {
    this.target = target;

    target.mEmptyLL = Utils.findRequiredViewAsType(source, R.id.empty_ll, "field 'mEmptyLL'", LinearLayout.class);
    target.mEmptyIcon = Utils.findRequiredViewAsType(source, com.calvonex.photographer.R.id.empty_icon, "field 'mEmptyIcon'", ImageView.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, com.calvonex.photographer.R.id.empty_text, "field 'mEmptyText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlazaFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyLL = null;
    target.mEmptyIcon = null;
    target.mEmptyText = null;
  }
}
