/*
 * Binds LoginActivity's password toggle, password and phone fields, and sends taps on the toggle,
 * the sign-in and sign-up buttons, the forgotten-password link and both WeChat views to
 * target.onClick. unbind clears the fields and listeners and may run only once.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvonex.photo.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind. A null value means unbind has already run.
   */
  private LoginActivity target;

  /**
   * Each of the six view fields holds a view given a click listener, kept only so unbind can
   * detach it.
   */
  private View view2131230937;

  private View view2131230948;

  private View view2131230949;

  private View view2131230950;

  private View view2131230951;

  private View view2131230952;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is the lookup root, so the whole window layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The password toggle is both stored in an activity field and given a click listener. A
    // missing id or a view that is not an ImageView throws, naming the field in the message.
    view = Utils.findRequiredView(source, R.id.show_pwd, "field 'mShowPwd' and method 'onClick'");
    target.mShowPwd = Utils.castView(view, R.id.show_pwd, "field 'mShowPwd'", ImageView.class);
    view2131230937 = view;
    // One DebouncingOnClickListener click blocks clicks on all debounced views until its posted
    // reset runs. A double tap on sign-in therefore calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The password and phone fields have no click handler, so they are only found and type
    // checked.
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", EditText.class);
    // Sign-in, sign-up, forgotten password and the two WeChat views are bound only for clicks and
    // get no activity field.
    view = Utils.findRequiredView(source, R.id.login_button, "method 'onClick'");
    view2131230948 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register, "method 'onClick'");
    view2131230949 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forget_pwd, "method 'onClick'");
    view2131230950 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The WeChat icon and its text each send their taps to the same onClick.
    view = Utils.findRequiredView(source, R.id.wx_icon, "method 'onClick'");
    view2131230951 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wx_text, "method 'onClick'");
    view2131230952 = view;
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
    LoginActivity target = this.target;
    // A second unbind throws instead of running the cleanup again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding views of the destroyed layout.
    target.mShowPwd = null;
    target.mPassword = null;
    target.mPhone = null;

    // Detaching the listeners frees the anonymous listeners, each of which holds the activity.
    view2131230937.setOnClickListener(null);
    view2131230937 = null;
    view2131230948.setOnClickListener(null);
    view2131230948 = null;
    view2131230949.setOnClickListener(null);
    view2131230949 = null;
    view2131230950.setOnClickListener(null);
    view2131230950 = null;
    view2131230951.setOnClickListener(null);
    view2131230951 = null;
    view2131230952.setOnClickListener(null);
    view2131230952 = null;
  }
}
