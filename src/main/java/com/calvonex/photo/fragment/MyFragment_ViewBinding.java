/*
 * Connects MyFragment's fields to views in its layout and sends taps on four views (photo, logout,
 * watermark_rl and feedback_rl) to target.onClick. Lookups fail when a required view is missing or
 * has the wrong type. unbind clears the fields and listeners and may run only once.
 */
package com.calvonex.photo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvonex.photo.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class MyFragment_ViewBinding implements Unbinder {
  private MyFragment target;

  /**
   * The view7f0901a3, view7f0902a1, view7f0900e0 and view7f090146 fields keep the views that carry
   * click listeners, so unbind can remove them.
   */
  private View view7f0901a3;

  private View view7f0902a1;

  private View view7f0900e0;

  private View view7f090146;

  @UiThread
  public MyFragment_ViewBinding(final MyFragment target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the mPhoto field and its click handler; castView checks the
    // SimpleDraweeView type.
    view = Utils.findRequiredView(source, com.calvonex.photographer.R.id.photo, "field 'mPhoto' and method 'onClick'");
    target.mPhoto = Utils.castView(view, com.calvonex.photographer.R.id.photo, "field 'mPhoto'", SimpleDraweeView.class);
    view7f0901a3 = view;
    // DebouncingOnClickListener ignores a tap that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPhotoBg = Utils.findRequiredViewAsType(source, R.id.photo_bg, "field 'mPhotoBg'", SimpleDraweeView.class);
    // mLogout is kept both as a field and as a tap target.
    view = Utils.findRequiredView(source, R.id.logout, "field 'mLogout' and method 'onClick'");
    target.mLogout = Utils.castView(view, R.id.logout, "field 'mLogout'", TextView.class);
    view7f090146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // updateDot and version_rl are only assigned to fields; they get no click handlers here.
    target.updateDot = Utils.findRequiredView(source, R.id.my_updatedot, "field 'updateDot'");
    target.version_rl = Utils.findRequiredViewAsType(source, R.id.version_rl, "field 'version_rl'", RelativeLayout.class);
    // watermark_rl and feedback_rl are used only for taps and are not stored in fragment fields.
    view = Utils.findRequiredView(source, R.id.watermark_rl, "method 'onClick'");
    view7f0902a1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback_rl, "method 'onClick'");
    view7f0900e0 = view;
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
    MyFragment target = this.target;
    // Calling unbind again throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are nulled so it does not hold destroyed views.
    target.mPhoto = null;
    target.mPhotoBg = null;
    target.mLogout = null;
    target.updateDot = null;
    target.version_rl = null;

    // Removing each listener breaks the reference from the view back to target.
    view7f0901a3.setOnClickListener(null);
    view7f0901a3 = null;
    view7f0902a1.setOnClickListener(null);
    view7f0902a1 = null;
    view7f0900e0.setOnClickListener(null);
    view7f0900e0 = null;
    view7f090146.setOnClickListener(null);
    view7f090146 = null;
  }
}
