/*
 * Connects the fields of a NewSeriesActivity to views found under a root view, and sends clicks on
 * six of those views to the activity's onBack or onClick handlers. The constructor looks up each
 * view by id and casts it to the field's type. It keeps the clickable views in its own fields so
 * that unbind can later remove their listeners and null every field it set on the activity.
 * Binding runs once on the UI thread after the layout exists, and unbind may run only once after
 * that.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvonex.photographer.R;

public class NewSeriesActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are live. unbind clears it first, so a null value means the activity
   * has already been released.
   */
  private NewSeriesActivity target;

  /**
   * The clickable views are held here, and not only through the activity's fields, so unbind can
   * detach their listeners after it has nulled those fields.
   */
  private View backView;

  private View makeupView;

  private View clothingView;

  private View deleteView;

  private View saveView;

  private View seriesCategoryLlView;

  @UiThread
  public NewSeriesActivity_ViewBinding(NewSeriesActivity target) {
    // Uses the window's decor view as the search root, so every id is found anywhere in the
    // activity's layout. The content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewSeriesActivity_ViewBinding(final NewSeriesActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error that quotes this description if the id is missing, so a
    // layout without titlebar_back stops binding here.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    backView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap on back calls onBack only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    // Ids come from two different R classes. The lookup only cares about the integer id present in
    // the source view tree.
    target.mSeriesCategory = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.series_category, "field 'mSeriesCategory'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mName = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.name, "field 'mName'", EditText.class);
    target.mPieceCount = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.piece_count, "field 'mPieceCount'", EditText.class);
    target.mTruingCount = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.truing_count, "field 'mTruingCount'", EditText.class);
    target.mShootDuration = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.shoot_duration, "field 'mShootDuration'", EditText.class);
    target.mRemark = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.remark, "field 'mRemark'", EditText.class);
    // makeup, clothing, delete, save and series_category_ll all call the same onClick, so the
    // activity must tell them apart by view id.
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.makeup, "field 'makeup' and method 'onClick'");
    target.makeup = Utils.castView(view, com.calvonex.photo.R.id.makeup, "field 'makeup'", ImageView.class);
    makeupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.clothing, "field 'clothing' and method 'onClick'");
    target.clothing = Utils.castView(view, com.calvonex.photo.R.id.clothing, "field 'clothing'", ImageView.class);
    clothingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'delete' and method 'onClick'");
    target.delete = Utils.castView(view, R.id.delete, "field 'delete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "field 'mSaveView' and method 'onClick'");
    target.mSaveView = Utils.castView(view, R.id.save, "field 'mSaveView'", TextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view gets a listener but no activity field, so only the local reference here can detach
    // it later.
    view = Utils.findRequiredView(source, com.calvonex.photo.R.id.series_category_ll, "method 'onClick'");
    seriesCategoryLlView = view;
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
    NewSeriesActivity target = this.target;
    // A second unbind fails instead of silently repeating, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the guard above trips on any later call.
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mSeriesCategory = null;
    target.mRecyclerView = null;
    target.mName = null;
    target.mPieceCount = null;
    target.mTruingCount = null;
    target.mShootDuration = null;
    target.mRemark = null;
    target.makeup = null;
    target.clothing = null;
    target.delete = null;
    target.mSaveView = null;

    // The anonymous listeners capture the activity. Removing them stops these views from keeping
    // it reachable after unbind.
    backView.setOnClickListener(null);
    backView = null;
    makeupView.setOnClickListener(null);
    makeupView = null;
    clothingView.setOnClickListener(null);
    clothingView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    seriesCategoryLlView.setOnClickListener(null);
    seriesCategoryLlView = null;
  }
}
