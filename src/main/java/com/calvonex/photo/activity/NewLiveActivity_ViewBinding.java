/*
 * Connects NewLiveActivity to its layout. The constructor looks up each view by id, assigns the
 * activity's fields, and attaches click listeners that forward to onBack or onClick; unbind
 * reverses all of this. The clicked views are also kept in fields of their own, only so unbind can
 * detach their listeners. The one-argument constructor uses the window's decor view as the root,
 * so it must run after setContentView.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvonex.photographer.R;

public class NewLiveActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, so a second unbind call throws instead of clearing twice.
   */
  private NewLiveActivity target;

  private View view2131296851;

  private View view2131296720;

  private View view2131296778;

  private View view2131296749;

  @UiThread
  public NewLiveActivity_ViewBinding(NewLiveActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewLiveActivity_ViewBinding(final NewLiveActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing from the layout; the description string names
    // the field and method for that error message.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    view2131296851 = view;
    // The listener forwards to onBack only after ButterKnife's debouncing filter, which drops a
    // repeat click arriving before the previous one was handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    // The typed lookup also checks the view's class, so a layout that uses the wrong widget fails
    // here rather than at first use.
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    target.mLiveName = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.live_name, "field 'mLiveName'", EditText.class);
    target.mPw = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.pw, "field 'mPw'", EditText.class);
    target.mLiveDescribe = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.live_describe, "field 'mLiveDescribe'", EditText.class);
    target.mSellIcon = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.sell_icon, "field 'mSellIcon'", ImageView.class);
    target.mPriceLL = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.price_ll, "field 'mPriceLL'", LinearLayout.class);
    target.mShootArea = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.shoot_area, "field 'mShootArea'", TextView.class);
    target.mPrice = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.price, "field 'mPrice'", EditText.class);
    target.mAddress = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.address, "field 'mAddress'", EditText.class);
    // The save, shoot_area_ll and sell_ll views all share onClick, which tells them apart by view
    // id.
    view = Utils.findRequiredView(source, R.id.save, "method 'onClick'");
    view2131296720 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.shoot_area_ll, "method 'onClick'");
    view2131296778 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.sell_ll, "method 'onClick'");
    view2131296749 = view;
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
    NewLiveActivity target = this.target;
    // Guards against a double unbind, which would otherwise hit null views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mLiveName = null;
    target.mPw = null;
    target.mLiveDescribe = null;
    target.mSellIcon = null;
    target.mPriceLL = null;
    target.mShootArea = null;
    target.mPrice = null;
    target.mAddress = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listener classes after unbinding.
    view2131296851.setOnClickListener(null);
    view2131296851 = null;
    view2131296720.setOnClickListener(null);
    view2131296720 = null;
    view2131296778.setOnClickListener(null);
    view2131296778 = null;
    view2131296749.setOnClickListener(null);
    view2131296749 = null;
  }
}
