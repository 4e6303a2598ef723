/*
 * Connects NewBookingOrderActivity's fields to views in its layout, routes their clicks to the
 * activity, and releases them on unbind. The constructor looks up every required view in the given
 * source, assigns the fields and installs debounced listeners. The back button goes to onBack, and
 * all other clickable views share the activity's onClick. Each clickable view is also kept in a
 * private field, so that unbind, which may run only once, can clear its listener after nulling the
 * activity's fields.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calvonex.photographer.R;

public class NewBookingOrderActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value is what marks the bindings as
   * already cleared.
   */
  private NewBookingOrderActivity target;

  /**
   * This and the View fields below hold clickable views only so that unbind can remove their
   * listeners.
   */
  private View backView;

  private View startShootTimeView;

  private View endShootTimeView;

  private View coverView;

  private View saveView;

  private View shootingDateLlView;

  private View endDateLlView;

  private View shootAreaLlView;

  private View addIconView;

  private View minusIconView;

  @UiThread
  public NewBookingOrderActivity_ViewBinding(NewBookingOrderActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set,
    // or the required-view lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewBookingOrderActivity_ViewBinding(final NewBookingOrderActivity target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the method, so a missing view produces an
    // error that says what needed it.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    // castView checks the found view's type and fails if it is not an ImageButton.
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    target.mShootAddress = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.shoot_address, "field 'mShootAddress'", TextView.class);
    // The start and end time views are both fields and click targets, so each is found once, cast
    // into its field, then given the listener.
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.start_shoot_time, "field 'mStartShootTime' and method 'onClick'");
    target.mStartShootTime = Utils.castView(view, com.calvonex.photo.R.id.start_shoot_time, "field 'mStartShootTime'", TextView.class);
    startShootTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.end_shoot_time, "field 'mEndShootTime' and method 'onClick'");
    target.mEndShootTime = Utils.castView(view, com.calvonex.photo.R.id.end_shoot_time, "field 'mEndShootTime'", TextView.class);
    endShootTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.cover, "field 'mCover' and method 'onClick'");
    target.mCover = Utils.castView(view, com.calvonex.photo.R.id.cover, "field 'mCover'", SimpleDraweeView.class);
    coverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views are only read or written by the activity and get no listener, so unbind just
    // nulls their fields.
    target.mChangeSeries = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.change_series, "field 'mChangeSeries'", LinearLayout.class);
    target.taskName = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.task_name, "field 'taskName'", EditText.class);
    target.address = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.address, "field 'address'", EditText.class);
    target.mDateTV = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.date, "field 'mDateTV'", TextView.class);
    target.mEndDateTV = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.end_date, "field 'mEndDateTV'", TextView.class);
    target.groupCount = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.group_count, "field 'groupCount'", TextView.class);
    target.shootingCharges = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.shooting_charges, "field 'shootingCharges'", EditText.class);
    target.money = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.money, "field 'money'", TextView.class);
    view = Utils.findRequiredView(source, R.id.save, "field 'mSaveView' and method 'onClick'");
    target.mSaveView = Utils.castView(view, R.id.save, "field 'mSaveView'", TextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The row containers and the add and minus icons are click targets with no activity field; the
    // references saved here are the only ones kept for cleanup.
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.shooting_date_ll, "method 'onClick'");
    shootingDateLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.end_date_ll, "method 'onClick'");
    endDateLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.shoot_area_ll, "method 'onClick'");
    shootAreaLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.add_icon, "method 'onClick'");
    addIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.minus_icon, "method 'onClick'");
    minusIconView = view;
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
    NewBookingOrderActivity target = this.target;
    // Checked first, so a second call fails before any field or view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are cleared first; the listener views are this object's own
    // references, so they are still valid for the cleanup below.
    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mShootAddress = null;
    target.mStartShootTime = null;
    target.mEndShootTime = null;
    target.mCover = null;
    target.mChangeSeries = null;
    target.taskName = null;
    target.address = null;
    target.mDateTV = null;
    target.mEndDateTV = null;
    target.groupCount = null;
    target.shootingCharges = null;
    target.money = null;
    target.mSaveView = null;

    // Removing the listeners drops the anonymous listeners that capture target, so the activity is
    // no longer reachable from these views.
    backView.setOnClickListener(null);
    backView = null;
    startShootTimeView.setOnClickListener(null);
    startShootTimeView = null;
    endShootTimeView.setOnClickListener(null);
    endShootTimeView = null;
    coverView.setOnClickListener(null);
    coverView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    shootingDateLlView.setOnClickListener(null);
    shootingDateLlView = null;
    endDateLlView.setOnClickListener(null);
    endDateLlView = null;
    shootAreaLlView.setOnClickListener(null);
    shootAreaLlView = null;
    addIconView.setOnClickListener(null);
    addIconView = null;
    minusIconView.setOnClickListener(null);
    minusIconView = null;
  }
}
