/*
 * Binds WebActivity's back button, title, loading bar and web view from the given root view. Taps
 * on the back button go through a debounced listener to target.onBack. unbind clears the four
 * fields and that listener, and throws if called a second time.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvonex.photographer.R;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  private View view7f090253;

  @UiThread
  public WebActivity_ViewBinding(WebActivity target) {
    // Looks views up under the window's decor view, so the content view must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebActivity_ViewBinding(final WebActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    // Kept so unbind can detach the back button's listener.
    view7f090253 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    // The binding mixes two packages' R classes for its ids.
    target.pb_web_loading = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.pb_web_loading, "field 'pb_web_loading'", ProgressBar.class);
    target.wv = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.wv, "field 'wv'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebActivity target = this.target;
    // A second unbind finds target null and throws, so each binding can be cleared once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.pb_web_loading = null;
    target.wv = null;

    // Removing the listener drops its captured reference to the activity.
    view7f090253.setOnClickListener(null);
    view7f090253 = null;
  }
}
