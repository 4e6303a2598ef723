/*
 * Fills SignatureActivity's back button, title and signature field from the views under a root
 * view. It wires the back button to onBack through a debounced click listener. The back button
 * view is also kept in a field so unbind can remove its listener; unbind nulls every bound field
 * and throws if the bindings were already cleared.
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

public class SignatureActivity_ViewBinding implements Unbinder {
  private SignatureActivity target;

  private View view2131296851;

  @UiThread
  public SignatureActivity_ViewBinding(SignatureActivity target) {
    // Takes the decor view as the root, so the content view must be set before this is called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignatureActivity_ViewBinding(final SignatureActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    view2131296851 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    // Only the back button gets a listener; the signature field is bound without one.
    target.mSignature = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.signature, "field 'mSignature'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignatureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mSignature = null;

    view2131296851.setOnClickListener(null);
    view2131296851 = null;
  }
}
