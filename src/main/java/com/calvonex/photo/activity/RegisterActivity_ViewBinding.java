/*
 * Binds RegisterActivity's phone, password and SMS-code fields, the code button and the password
 * toggle, and sends taps on the sign-up button, the toggle, the code button and the sign-in link to
 * target.onClick. unbind clears the fields and listeners and may run only once.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvonex.photo.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * Kept so unbind can remove the click listener of auth_button; the next three fields do the same
   * for show_pwd, register_button and login.
   */
  private View view2131230935;

  private View view2131230937;

  private View view2131230965;

  private View view2131230966;

  /**
   * Binds against the window's decor view, so the activity's layout must already be set or the
   * required lookups throw.
   */
  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", EditText.class);
    target.mAuthCode = Utils.findRequiredViewAsType(source, R.id.auth_code, "field 'mAuthCode'", EditText.class);
    // Looked up once as a plain View so one instance becomes the field, the stored reference and
    // the click source; castView then throws if it is not a TextView.
    view = Utils.findRequiredView(source, R.id.auth_button, "field 'mAuthBtn' and method 'onClick'");
    target.mAuthBtn = Utils.castView(view, R.id.auth_button, "field 'mAuthBtn'", TextView.class);
    view2131230935 = view;
    // The debouncing listener drops a tap that arrives before the main thread has run the post
    // queued by the previous one, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.show_pwd, "field 'mShowPwd' and method 'onClick'");
    target.mShowPwd = Utils.castView(view, R.id.show_pwd, "field 'mShowPwd'", ImageView.class);
    view2131230937 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // No field takes this button or the login link, so the stored reference is what lets unbind
    // reach them.
    view = Utils.findRequiredView(source, R.id.register_button, "method 'onClick'");
    view2131230965 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "method 'onClick'");
    view2131230966 = view;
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
    // Reading and clearing target first makes a second call fail at the check instead of running
    // on nulled views.
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhone = null;
    target.mPassword = null;
    target.mAuthCode = null;
    target.mAuthBtn = null;
    target.mShowPwd = null;

    // Each anonymous listener holds the final target, so removing them stops the views from
    // keeping the activity reachable.
    view2131230935.setOnClickListener(null);
    view2131230935 = null;
    view2131230937.setOnClickListener(null);
    view2131230937 = null;
    view2131230965.setOnClickListener(null);
    view2131230965 = null;
    view2131230966.setOnClickListener(null);
    view2131230966 = null;
  }
}
