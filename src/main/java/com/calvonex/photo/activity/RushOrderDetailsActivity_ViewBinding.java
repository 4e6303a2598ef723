/*
 * Binds RushOrderDetailsActivity's fields to views looked up by id in its window or in a given
 * root view. Taps on back, control and the contact row all go to the single onClick handler
 * through debouncing listeners. The three clickable views are kept in their own fields so unbind
 * can detach their listeners after nulling every bound field. Ids come from two R classes and must
 * all exist in the inflated layout; any missing required view makes binding throw.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calvonex.photographer.R;

public class RushOrderDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind checks it to detect a second call.
   */
  private RushOrderDetailsActivity target;

  /**
   * Clickable views are stored separately because unbind nulls the activity's fields before
   * detaching listeners.
   */
  private View titlebarBackView;

  private View controlView;

  private View contactLLView;

  @UiThread
  public RushOrderDetailsActivity_ViewBinding(RushOrderDetailsActivity target) {
    // Looks views up from the activity's decor view, so setContentView must have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RushOrderDetailsActivity_ViewBinding(final RushOrderDetailsActivity target, View source) {
    this.target = target;

    View view;
    // Each clickable view is found once, cast into the activity field, remembered here, and then
    // given its listener.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onClick'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    titlebarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    target.money = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.money, "field 'money'", TextView.class);
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.control, "field 'control' and method 'onClick'");
    target.control = Utils.castView(view, com.calvonex.photo.R.id.control, "field 'control'", TextView.class);
    controlView = view;
    // The debouncing listener ignores a second tap that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.name, "field 'name'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.time, "field 'time'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.type, "field 'type'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.address, "field 'address'", TextView.class);
    target.contactName = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.contact_name, "field 'contactName'", TextView.class);
    // The contact row binds as a LinearLayout; castView throws if the view is of another type.
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.contact_ll, "field 'contactLL' and method 'onClick'");
    target.contactLL = Utils.castView(view, com.calvonex.photo.R.id.contact_ll, "field 'contactLL'", LinearLayout.class);
    contactLLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cameramanCount = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.cameraman_count, "field 'cameramanCount'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.duration, "field 'duration'", TextView.class);
    target.settleModel = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.settle_model, "field 'settleModel'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.desc, "field 'desc'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.titlebar, "field 'mTitleBar'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RushOrderDetailsActivity target = this.target;
    // A repeated unbind throws rather than touching state that is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.money = null;
    target.control = null;
    target.photo = null;
    target.name = null;
    target.time = null;
    target.type = null;
    target.address = null;
    target.contactName = null;
    target.contactLL = null;
    target.cameramanCount = null;
    target.duration = null;
    target.settleModel = null;
    target.desc = null;
    target.mScrollView = null;
    target.mTitleBar = null;

    // Listeners are detached through the saved views, since the activity's fields are already null
    // at this point.
    titlebarBackView.setOnClickListener(null);
    titlebarBackView = null;
    controlView.setOnClickListener(null);
    controlView = null;
    contactLLView.setOnClickListener(null);
    contactLLView = null;
  }
}
