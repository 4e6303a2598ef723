/*
 * Connects HomeFragment's fields to views in the inflated layout and routes taps on eight views to
 * target.onClick. The constructor looks up each view by id, and the lookup fails if a required
 * view is missing or has the wrong type. unbind nulls the fragment's view fields and removes the
 * click listeners. It may run only once per binding.
 */
package com.calvonex.photo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvonex.photo.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which marks the binding as cleared.
   */
  private HomeFragment target;

  /**
   * The view7f0901a3, view7f090040 and other view fields keep the views that carry click
   * listeners, so unbind can detach those listeners.
   */
  private View view7f0901a3;

  private View view7f090040;

  private View view7f0900c2;

  private View view7f0901e8;

  private View view7f090205;

  private View view7f090139;

  private View view7f09005a;

  private View view7f0901b6;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, naming the field from this description,
    // if the id is absent or the view has another type.
    target.mPhotoBg = Utils.findRequiredViewAsType(source, R.id.photo_bg, "field 'mPhotoBg'", SimpleDraweeView.class);
    // One lookup serves both the mPhoto field and the click handler; castView then checks that the
    // view is a SimpleDraweeView.
    view = Utils.findRequiredView(source, com.calvonex.photographer.R.id.photo, "field 'mPhoto' and method 'onClick'");
    target.mPhoto = Utils.castView(view, com.calvonex.photographer.R.id.photo, "field 'mPhoto'", SimpleDraweeView.class);
    view7f0901a3 = view;
    // DebouncingOnClickListener ignores a tap that arrives before the previous one has been
    // handled, so a double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views are only assigned to fields; they get no click handlers.
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mAddress = Utils.findRequiredViewAsType(source, R.id.address, "field 'mAddress'", TextView.class);
    target.mSignature = Utils.findRequiredViewAsType(source, R.id.signature, "field 'mSignature'", TextView.class);
    target.mStorageSpace = Utils.findRequiredViewAsType(source, R.id.storage_space, "field 'mStorageSpace'", TextView.class);
    target.mLiveCount = Utils.findRequiredViewAsType(source, R.id.live_count, "field 'mLiveCount'", TextView.class);
    target.mBookingOrderCount = Utils.findRequiredViewAsType(source, R.id.booking_order_count, "field 'mBookingOrderCount'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    // These container views are used only for taps and are not stored in fragment fields, so only
    // the local view fields keep them.
    view = Utils.findRequiredView(source, R.id.booking_order_ll, "method 'onClick'");
    view7f090040 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.count_ll, "method 'onClick'");
    view7f0900c2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rush_order_ll, "method 'onClick'");
    view7f0901e8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.series_ll, "method 'onClick'");
    view7f090205 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.live_ll, "method 'onClick'");
    view7f090139 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_ll, "method 'onClick'");
    view7f09005a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.production_ll, "method 'onClick'");
    view7f0901b6 = view;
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
    HomeFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields keeps the fragment from holding views after its view is destroyed.
    target.mPhotoBg = null;
    target.mPhoto = null;
    target.mName = null;
    target.mAddress = null;
    target.mSignature = null;
    target.mStorageSpace = null;
    target.mLiveCount = null;
    target.mBookingOrderCount = null;
    target.mRefreshLayout = null;

    // Removing each listener breaks the reference from the view back to target that the anonymous
    // listener holds.
    view7f0901a3.setOnClickListener(null);
    view7f0901a3 = null;
    view7f090040.setOnClickListener(null);
    view7f090040 = null;
    view7f0900c2.setOnClickListener(null);
    view7f0900c2 = null;
    view7f0901e8.setOnClickListener(null);
    view7f0901e8 = null;
    view7f090205.setOnClickListener(null);
    view7f090205 = null;
    view7f090139.setOnClickListener(null);
    view7f090139 = null;
    view7f09005a.setOnClickListener(null);
    view7f09005a = null;
    view7f0901b6.setOnClickListener(null);
    view7f0901b6 = null;
  }
}
