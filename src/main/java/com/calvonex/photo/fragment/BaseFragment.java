/*
 * Gives tabs a common lifecycle: onCreateView stores the activity and container and calls the
 * subclass's init, which must call setContentView to inflate and bind the root view. lazyLoad runs
 * once per fragment instance, on the first onResume or onHiddenChanged in which the fragment is
 * visible. onDestroyView releases the ButterKnife bindings.
 */
package com.calvonex.photo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the main screen's tabs: the subclass inflates its layout in init through setContentView,
 * which binds ButterKnife; lazyLoad runs once, the first time the tab is shown.
 */
public abstract class BaseFragment extends Fragment {
    protected FragmentActivity activity;
    protected Context context;
    private View mRootView;
    private ViewGroup mContainer;
    private Unbinder unbinder;
    private boolean mLoaded;

    protected abstract void init(LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        context = activity;
        mContainer = container;
        // If init never calls setContentView, mRootView stays null and the fragment has no view.
        init(inflater, savedInstanceState);
        return mRootView;
    }

    protected void setContentView(LayoutInflater inflater, int layoutResId) {
        // Inflated against the container for its layout parameters but not attached, because the
        // fragment manager attaches the returned view.
        mRootView = inflater.inflate(layoutResId, mContainer, false);
        unbinder = ButterKnife.bind(this, mRootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fragments hidden with hide() still get onResume, so the visibility check keeps hidden
        // tabs from loading.
        if (!isHidden()) {
            loadOnce();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching tabs with show() and hide() fires this callback without onResume, so this is
        // the path that loads a tab shown later.
        if (!hidden) {
            loadOnce();
        }
    }

    private void loadOnce() {
        // mLoaded is never reset, so recreating the view does not call lazyLoad again.
        if (!mLoaded) {
            mLoaded = true;
            lazyLoad();
        }
    }

    protected void lazyLoad() {
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(context, cls));
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null when setContentView was never called.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
