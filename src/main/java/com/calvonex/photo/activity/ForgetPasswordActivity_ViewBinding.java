/*
 * Binds ForgetPasswordActivity's title bar, phone, SMS-code and password fields, the code button and
 * the password toggle, and sends taps on the back button, the code button, save and the toggle to
 * target.onClick. unbind clears the fields and listeners and may run only once.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvonex.photographer.R;

public class ForgetPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind. A null value marks the bindings as already
   * cleared.
   */
  private ForgetPasswordActivity target;

  /**
   * Each of the four view fields keeps a view that got a listener, so unbind can remove that
   * listener.
   */
  private View view2131231018;

  private View view2131230935;

  private View view2131230937;

  private View view2131230938;

  @UiThread
  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPasswordActivity_ViewBinding(final ForgetPasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout. The description string becomes
    // part of that error message.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onClick'");
    // castView checks the view's type and throws, naming the field, if it is not an ImageButton.
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    view2131231018 = view;
    // DebouncingOnClickListener lets one click through and then ignores clicks on bound views
    // until its posted reset runs. A fast double tap therefore reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // For views without a click handler, find and type check happen in one call.
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    target.mPhone = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.phone, "field 'mPhone'", EditText.class);
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.auth_button, "field 'mAuthBtn' and method 'onClick'");
    target.mAuthBtn = Utils.castView(view, com.calvonex.photo.R.id.auth_button, "field 'mAuthBtn'", TextView.class);
    view2131230935 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mAuthCode = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.auth_code, "field 'mAuthCode'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.password, "field 'mPassword'", EditText.class);
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.show_pwd, "field 'mShowPwd' and method 'onClick'");
    target.mShowPwd = Utils.castView(view, com.calvonex.photo.R.id.show_pwd, "field 'mShowPwd'", ImageView.class);
    view2131230937 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The save view is bound only for its click, so no activity field receives it.
    view = Utils.findRequiredView(source, R.id.save, "method 'onClick'");
    view2131230938 = view;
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
    ForgetPasswordActivity target = this.target;
    // A second unbind throws here instead of nulling things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view fields so they no longer point into the torn-down layout.
    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mPhone = null;
    target.mAuthBtn = null;
    target.mAuthCode = null;
    target.mPassword = null;
    target.mShowPwd = null;

    // Removing each listener drops its anonymous object, and with it that object's reference to
    // the activity.
    view2131231018.setOnClickListener(null);
    view2131231018 = null;
    view2131230935.setOnClickListener(null);
    view2131230935 = null;
    view2131230937.setOnClickListener(null);
    view2131230937 = null;
    view2131230938.setOnClickListener(null);
    view2131230938 = null;
  }
}
