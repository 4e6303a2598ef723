/*
 * Binds EventActivity's annotated view fields to views found under a root view and routes clicks
 * on the back, join and more views to the activity's single onClick. Each required lookup fails
 * with an error naming the field if the view is missing or has the wrong type. The three clickable
 * views are kept in fields so unbind can remove their listeners. unbind may run only once, and it
 * clears every bound field on the target.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calvonex.photographer.R;

public class EventActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private EventActivity target;

  private View titlebarBackView;

  private View joinView;

  private View moreView;

  @UiThread
  public EventActivity_ViewBinding(EventActivity target) {
    // Uses the activity's decor view as the root, so the activity's content must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventActivity_ViewBinding(final EventActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the error message when the view is absent.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onClick'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    titlebarBackView = view;
    // A debounced listener that forwards to the activity's shared onClick, which then switches on
    // the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.titlebar, "field 'mTitleBar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.join, "field 'join' and method 'onClick'");
    target.join = Utils.castView(view, com.calvonex.photo.R.id.join, "field 'join'", TextView.class);
    joinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cover = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.cover, "field 'cover'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.name, "field 'name'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.time, "field 'time'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.address, "field 'address'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.description, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.more, "field 'more' and method 'onClick'");
    target.more = Utils.castView(view, com.calvonex.photo.R.id.more, "field 'more'", TextView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.joinText = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.join_text, "field 'joinText'", TextView.class);
    target.uploadText = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.upload_text, "field 'uploadText'", TextView.class);
    target.shareText = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.share_text, "field 'shareText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EventActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After release the activity no longer holds these views, and any later use of them throws a
    // NullPointerException.
    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mScrollView = null;
    target.mTitleBar = null;
    target.join = null;
    target.cover = null;
    target.name = null;
    target.time = null;
    target.address = null;
    target.description = null;
    target.more = null;
    target.joinText = null;
    target.uploadText = null;
    target.shareText = null;

    // Listeners are removed so the views stop referencing the target through the anonymous
    // listener classes.
    titlebarBackView.setOnClickListener(null);
    titlebarBackView = null;
    joinView.setOnClickListener(null);
    joinView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
