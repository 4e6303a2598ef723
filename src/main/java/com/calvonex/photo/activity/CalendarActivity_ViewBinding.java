/*
 * Connects the views of CalendarActivity's layout to its annotated fields and routes taps on the
 * back button to onBack. The constructor finds every required view under the source root and casts
 * it to the field's type. unbind then clears those fields and the listener, and may run only once.
 */
package com.calvonex.photo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.calvonex.photographer.R;

public class CalendarActivity_ViewBinding implements Unbinder {
  private CalendarActivity target;

  /**
   * Keeps the back button view so that unbind can remove its click listener.
   */
  private View view2131296851;

  @UiThread
  public CalendarActivity_ViewBinding(CalendarActivity target) {
    // With only an activity, the window's decor view is the root searched for views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CalendarActivity_ViewBinding(final CalendarActivity target, View source) {
    this.target = target;

    View view;
    // A missing view makes findRequiredView throw, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.titlebar_back, "field 'mBackButton' and method 'onBack'");
    target.mBackButton = Utils.castView(view, R.id.titlebar_back, "field 'mBackButton'", ImageButton.class);
    view2131296851 = view;
    // DebouncingOnClickListener drops extra clicks that arrive right after one is handled, so
    // onBack runs once per quick burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'mTitleTextView'", TextView.class);
    target.mCalendarView = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.calendarView, "field 'mCalendarView'", MaterialCalendarView.class);
    target.task_count = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.task_count, "field 'task_count'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.calvonex.photo.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CalendarActivity target = this.target;
    // A second unbind throws, because target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mCalendarView = null;
    target.task_count = null;
    target.mRecyclerView = null;

    // The listener is removed so the view stops holding a reference to the activity.
    view2131296851.setOnClickListener(null);
    view2131296851 = null;
  }
}
