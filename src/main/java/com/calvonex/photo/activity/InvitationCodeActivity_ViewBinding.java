/*
 * Binds an InvitationCodeActivity's title bar, six EditText fields and two tappable views. Taps on
 * both right_tv and commit go to the same target.onClick, which tells them apart by the view
 * passed in. The tappable views are held in view2131296708 and view2131296372 so that unbind can
 * remove their listeners. unbind clears every field and may run only once.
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

public class InvitationCodeActivity_ViewBinding implements Unbinder {
  private InvitationCodeActivity target;

  private View view2131296708;

  private View view2131296372;

  @UiThread
  public InvitationCodeActivity_ViewBinding(InvitationCodeActivity target) {
    // Searches the activity's decor view, so every id must be in its content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitationCodeActivity_ViewBinding(final InvitationCodeActivity target, View source) {
    this.target = target;

    View view;
    // mBackButton is bound as a field only; no click handling is attached to it here.
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.right_tv, "field 'mRightTV' and method 'onClick'");
    target.mRightTV = Utils.castView(view, R.id.right_tv, "field 'mRightTV'", TextView.class);
    view2131296708 = view;
    // DebouncingOnClickListener ignores taps on any debounced view until a callback posted after
    // the first tap has run, so taps landing together reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.text1 = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.text1, "field 'text1'", EditText.class);
    target.text2 = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.text2, "field 'text2'", EditText.class);
    target.text3 = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.text3, "field 'text3'", EditText.class);
    target.text4 = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.text4, "field 'text4'", EditText.class);
    target.text5 = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.text5, "field 'text5'", EditText.class);
    target.text6 = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.text6, "field 'text6'", EditText.class);
    // commit has no field, so only its listener is attached and tracked.
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.commit, "method 'onClick'");
    view2131296372 = view;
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
    InvitationCodeActivity target = this.target;
    // Calling unbind again throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mRightTV = null;
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
    target.text4 = null;
    target.text5 = null;
    target.text6 = null;

    // Listeners are detached so the views no longer call into the cleared activity.
    view2131296708.setOnClickListener(null);
    view2131296708 = null;
    view2131296372.setOnClickListener(null);
    view2131296372 = null;
  }
}
