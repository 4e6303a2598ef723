/*
 * Looks up MainActivity's bottom radio group, its home and message buttons, the badge text and the
 * content container under the given root, then assigns them to the activity's fields. No click
 * listeners are attached, so unbind only clears those five fields. A second unbind throws because
 * target is already null.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvonex.photo.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The window's decor view serves as the root, so all of the activity's layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has the wrong type.
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_button, "field 'mRadioGroup'", RadioGroup.class);
    target.mRadioButtonHome = Utils.findRequiredViewAsType(source, R.id.radio_button_home, "field 'mRadioButtonHome'", RadioButton.class);
    target.mRadioButtonMessage = Utils.findRequiredViewAsType(source, R.id.radio_button_message, "field 'mRadioButtonMessage'", RadioButton.class);
    target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.badge, "field 'mBadgeView'", TextView.class);
    target.mContentLL = Utils.findRequiredViewAsType(source, R.id.content_ll, "field 'mContentLL'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGroup = null;
    target.mRadioButtonHome = null;
    target.mRadioButtonMessage = null;
    target.mBadgeView = null;
    target.mContentLL = null;
  }
}
