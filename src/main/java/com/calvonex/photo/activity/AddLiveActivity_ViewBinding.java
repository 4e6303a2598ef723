/*
 * Connects AddLiveActivity's annotated fields and click handlers to views found under a root view,
 * and undoes this in unbind. Each required view is looked up by id. A missing or wrongly typed
 * view throws, and the message includes the quoted field or method name.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvonex.photographer.R;

public class AddLiveActivity_ViewBinding implements Unbinder {
  private AddLiveActivity target;

  /**
   * Views that get listeners are kept in fields so that unbind can detach those listeners later.
   */
  private View view7f090253;

  private View view7f090021;

  @UiThread
  public AddLiveActivity_ViewBinding(AddLiveActivity target) {
    // When no root is given, the search uses the activity window's decor view, which holds the
    // whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddLiveActivity_ViewBinding(final AddLiveActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    view7f090253 = view;
    // DebouncingOnClickListener merges rapid repeat clicks into one, so a double tap calls onBack
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    target.mCode = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.invitation_code, "field 'mCode'", EditText.class);
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.add_live, "method 'onClick'");
    view7f090021 = view;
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
    AddLiveActivity target = this.target;
    // A second unbind throws here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mCode = null;

    view7f090253.setOnClickListener(null);
    view7f090253 = null;
    view7f090021.setOnClickListener(null);
    view7f090021 = null;
  }
}
