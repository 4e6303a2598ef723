/*
 * Copies the views of an OrderShareActivity layout into the activity's fields, routes clicks from
 * two of them to the activity, and reverses all of it in unbind. Every lookup runs under one root
 * view. Butter Knife's Utils throws IllegalStateException, quoting the description string, if a
 * required id is absent or the view has the wrong type, so the layout must contain every id
 * listed. The ids come from two R classes, the imported one and com.calvonex.photo.R. The back
 * button and the control view share target.onClick, so that method must branch on the clicked
 * view's id.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calvonex.photographer.R;

/**
 * One instance serves one activity for a single bind and unbind cycle, and it cannot be reused
 * after unbind.
 */
public class OrderShareActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private OrderShareActivity target;

  /**
   * Kept only so unbind can detach the click listener, because the activity's own field is nulled
   * separately.
   */
  private View mBackButtonView;

  /**
   * Plays the same role as mBackButtonView, for the control view.
   */
  private View controlView;

  @UiThread
  public OrderShareActivity_ViewBinding(OrderShareActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderShareActivity_ViewBinding(final OrderShareActivity target, View source) {
    this.target = target;

    View view;
    // The view is looked up untyped first because the same view is both cast into the field and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onClick'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    mBackButtonView = view;
    // Butter Knife's debouncing listener drops a click that arrives while an earlier debounced
    // click is still pending on the main thread, which guards against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    target.money = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.money, "field 'money'", TextView.class);
    // Like the back button, control both fills a field and forwards its clicks to the same
    // onClick.
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.control, "field 'control' and method 'onClick'");
    target.control = Utils.castView(view, com.calvonex.photo.R.id.control, "field 'control'", TextView.class);
    controlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.name, "field 'name'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.time, "field 'time'", TextView.class);
    target.category = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.category, "field 'category'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.address, "field 'address'", TextView.class);
    target.picCount = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.pic_count, "field 'picCount'", TextView.class);
    target.truingCount = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.truing_count, "field 'truingCount'", TextView.class);
    target.clothing = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.clothing, "field 'clothing'", TextView.class);
    target.makeup = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.makeup, "field 'makeup'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.remark = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.remark, "field 'remark'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.titlebar, "field 'mTitleBar'", RelativeLayout.class);
    // Fields prefixed with share bind views separate from the unprefixed ones, for example
    // share_name versus name, so both sets of ids must exist in the layout.
    target.share_nickname = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.share_nickname, "field 'share_nickname'", TextView.class);
    target.shareCover = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.share_cover, "field 'shareCover'", SimpleDraweeView.class);
    target.shareName = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.share_name, "field 'shareName'", TextView.class);
    target.shareCategory = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.share_category, "field 'shareCategory'", TextView.class);
    target.shareAddress = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.share_address, "field 'shareAddress'", TextView.class);
    target.shareTime = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.share_time, "field 'shareTime'", TextView.class);
    target.shareTruingCount = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.share_truing_count, "field 'shareTruingCount'", TextView.class);
    target.sharePicCount = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.share_pic_count, "field 'sharePicCount'", TextView.class);
    target.shareMakeup = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.share_makeup, "field 'shareMakeup'", TextView.class);
    target.shareClothing = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.share_clothing, "field 'shareClothing'", TextView.class);
    target.qrCode = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.qr_code, "field 'qrCode'", ImageView.class);
    target.sharePhoto = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.share_photo, "field 'sharePhoto'", SimpleDraweeView.class);
    target.nickName = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.nickname, "field 'nickName'", TextView.class);
    target.shareLl = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.share_ll, "field 'shareLl'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderShareActivity target = this.target;
    // A second unbind throws instead of passing silently, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the guard above trips on any later call.
    this.target = null;

    // Nulling each field drops the activity's references to the views of a layout that is being
    // torn down.
    target.mBackButton = null;
    target.mTitleTextView = null;
    target.money = null;
    target.control = null;
    target.photo = null;
    target.name = null;
    target.time = null;
    target.category = null;
    target.address = null;
    target.picCount = null;
    target.truingCount = null;
    target.clothing = null;
    target.makeup = null;
    target.mRecyclerView = null;
    target.remark = null;
    target.mScrollView = null;
    target.mTitleBar = null;
    target.share_nickname = null;
    target.shareCover = null;
    target.shareName = null;
    target.shareCategory = null;
    target.shareAddress = null;
    target.shareTime = null;
    target.shareTruingCount = null;
    target.sharePicCount = null;
    target.shareMakeup = null;
    target.shareClothing = null;
    target.qrCode = null;
    target.sharePhoto = null;
    target.nickName = null;
    target.shareLl = null;

    // Removing the listeners detaches the anonymous listeners, which capture target, from the
    // views.
    mBackButtonView.setOnClickListener(null);
    mBackButtonView = null;
    controlView.setOnClickListener(null);
    controlView = null;
  }
}
