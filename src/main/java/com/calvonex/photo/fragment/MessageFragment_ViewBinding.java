/*
 * Wires MessageFragment's four view fields to views from an inflated layout and clears them on
 * unbind; the constructor must run before the fragment touches those fields.
 */
package com.calvonex.photo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.calvonex.photographer.R;

public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  /**
   * Each lookup finds the id in source and casts the view, and it throws with the field's name
   * when the view is missing or of another type.
   */
  @UiThread
  public MessageFragment_ViewBinding(MessageFragment target, View source) {
    this.target = target;

    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.refresh_layout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
  }

  /**
   * Runs only once, because a second call finds target null and throws; nulling the fields drops
   * the fragment's references to the views.
   */
  @Override
  @CallSuper
  public void unbind() {
    MessageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mRecyclerView = null;
    target.mSmartRefreshLayout = null;
  }
}
