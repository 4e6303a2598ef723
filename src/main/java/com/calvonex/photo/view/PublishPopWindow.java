/*
 * Builds the popup from a layout and acts as click listener for its three buttons. The new-live
 * button starts NewLiveActivity with is_launcher set to true, and the join button starts
 * AddLiveActivity. Every click, close included, then dismisses the popup.
 */
package com.calvonex.photo.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calvonex.photo.R;
import com.calvonex.photo.activity.AddLiveActivity;
import com.calvonex.photo.activity.NewLiveActivity;

/**
 * The main screen's publish menu, shown from the centre add button along the bottom of the
 * screen: start a new live task, or join one by its invitation code.
 */
public class PublishPopWindow extends PopupWindow implements View.OnClickListener {

    private final Activity mActivity;

    public PublishPopWindow(Activity activity) {
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // shown; the width fills the parent and the height wraps the layout.
        super(LayoutInflater.from(activity).inflate(R.layout.publish_pop_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        View view = getContentView();
        view.findViewById(R.id.publish_new_live).setOnClickListener(this);
        view.findViewById(R.id.publish_join_live).setOnClickListener(this);
        view.findViewById(R.id.publish_close).setOnClickListener(this);
        // A transparent background (colour 0), together with outside touchable, lets a touch
        // outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void showMoreWindow(View anchor) {
        // The offsets are zero, so the popup sits flush against the bottom edge of the anchor's
        // window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.publish_new_live) {
            Intent intent = new Intent(mActivity, NewLiveActivity.class);
            intent.putExtra("is_launcher", true);
            mActivity.startActivity(intent);
        } else if (id == R.id.publish_join_live) {
            mActivity.startActivity(new Intent(mActivity, AddLiveActivity.class));
        }
        dismiss();
    }
}
