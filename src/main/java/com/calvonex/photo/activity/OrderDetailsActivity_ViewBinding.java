/*
 * Wires OrderDetailsActivity to its layout by looking up each view by id under a root view and
 * storing it in the matching activity field. The back button, the right-hand text, the control
 * text and the select text also get click listeners that forward to the activity's onClick. The
 * constructor must run on the UI thread after the layout is inflated, and unbind undoes every
 * assignment and listener so the views no longer reach the activity. A second unbind throws,
 * because the cleared target field is the only marker of the unbound state.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calvonex.photographer.R;

public class OrderDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Set once in the constructor and cleared by unbind, so a null here means bindings were already
   * released.
   */
  private OrderDetailsActivity target;

  /**
   * The four clickable views are kept here, separately from the activity's fields, so unbind can
   * detach their listeners after those fields are nulled.
   */
  private View backButtonView;
  private View rightTVView;
  private View controlView;
  private View selectTVView;

  @UiThread
  public OrderDetailsActivity_ViewBinding(OrderDetailsActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderDetailsActivity_ViewBinding(final OrderDetailsActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an exception that names the field and method when the id is missing from the
    // layout; castView then fails the same way if the view is not an ImageButton.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onClick'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    backButtonView = view;
    // The debouncing listener drops a second click that arrives before its reset is posted to the
    // main thread, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handler are found and type-checked in one call, with the same exception
    // on a missing id or wrong type.
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.right_tv, "field 'mRightTV' and method 'onClick'");
    target.mRightTV = Utils.castView(view, R.id.right_tv, "field 'mRightTV'", TextView.class);
    rightTVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.control, "field 'control' and method 'onClick'");
    target.control = Utils.castView(view, com.calvonex.photo.R.id.control, "field 'control'", TextView.class);
    controlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.statusText = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.status_text, "field 'statusText'", TextView.class);
    target.moneyText = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.money_text, "field 'moneyText'", TextView.class);
    // The dot views are bound as plain View with no cast, so any view type in the layout is
    // accepted for them.
    target.crowdorderingDot = Utils.findRequiredView(source, com.calvonex.photo.R.id.crowdordering_dot, "field 'crowdorderingDot'");
    target.crowdordering = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.crowdordering, "field 'crowdordering'", TextView.class);
    target.crowdorderingLl = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.crowdordering_ll, "field 'crowdorderingLl'", LinearLayout.class);
    target.toShootDot = Utils.findRequiredView(source, com.calvonex.photo.R.id.to_shoot_dot, "field 'toShootDot'");
    target.toShoot = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.to_shoot, "field 'toShoot'", TextView.class);
    target.toShootLl = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.to_shoot_ll, "field 'toShootLl'", LinearLayout.class);
    target.shootingDot = Utils.findRequiredView(source, com.calvonex.photo.R.id.shooting_dot, "field 'shootingDot'");
    target.waitSelect = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.wait_select, "field 'waitSelect'", TextView.class);
    target.waitSelectLl = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.wait_select_ll, "field 'waitSelectLl'", LinearLayout.class);
    target.finishedDot = Utils.findRequiredView(source, com.calvonex.photo.R.id.finished_dot, "field 'finishedDot'");
    target.finished = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.finished, "field 'finished'", TextView.class);
    target.finishedLl = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.finished_ll, "field 'finishedLl'", LinearLayout.class);
    target.userCount = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.user_count, "field 'userCount'", TextView.class);
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", SimpleDraweeView.class);
    target.nickName = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.nick_name, "field 'nickName'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.userFl = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.user_fl, "field 'userFl'", FrameLayout.class);
    target.name = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.name, "field 'name'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.time, "field 'time'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.location, "field 'location'", TextView.class);
    target.deadline = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.deadline, "field 'deadline'", TextView.class);
    target.remarkText = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.remark_text, "field 'remarkText'", TextView.class);
    target.remark = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.remark, "field 'remark'", TextView.class);
    // Last of the four clickable views, handled in the same way as the back button so all of them
    // reach the same onClick.
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.select, "field 'selectTV' and method 'onClick'");
    target.selectTV = Utils.castView(view, com.calvonex.photo.R.id.select, "field 'selectTV'", TextView.class);
    selectTVView = view;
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
    // Read into a local and null the field first, so a repeated unbind hits the exception instead
    // of clearing already-cleared fields.
    OrderDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mRightTV = null;
    target.control = null;
    target.statusText = null;
    target.moneyText = null;
    target.crowdorderingDot = null;
    target.crowdordering = null;
    target.crowdorderingLl = null;
    target.toShootDot = null;
    target.toShoot = null;
    target.toShootLl = null;
    target.shootingDot = null;
    target.waitSelect = null;
    target.waitSelectLl = null;
    target.finishedDot = null;
    target.finished = null;
    target.finishedLl = null;
    target.userCount = null;
    target.photo = null;
    target.nickName = null;
    target.recyclerView = null;
    target.userFl = null;
    target.name = null;
    target.time = null;
    target.location = null;
    target.deadline = null;
    target.remarkText = null;
    target.remark = null;
    target.selectTV = null;

    // Removing each listener breaks the path from the view to the anonymous listener and the
    // activity it captured; the view field is nulled only afterwards because the call needs it.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    rightTVView.setOnClickListener(null);
    rightTVView = null;
    controlView.setOnClickListener(null);
    controlView = null;
    selectTVView.setOnClickListener(null);
    selectTVView = null;
  }
}
