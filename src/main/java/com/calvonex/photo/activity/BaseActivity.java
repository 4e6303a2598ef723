/*
 * Base for the app's activities. It binds ButterKnife views whenever a layout is set, draws the
 * layout under the status bar, and offers helpers for toasts, starting activities and a blocking
 * wait dialog. Subclasses call setContentView in onCreate and then use their bound fields;
 * onDestroy releases the bindings. The wait dialog is a single shared field that showWaitDialog
 * and dismissWaitDialog both change on the UI thread.
 */
package com.calvonex.photo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calvonex.photo.R;

public class BaseActivity extends AppCompatActivity {

    protected Context context;

    protected Dialog waitDialog;

    protected Unbinder unbinder;

    protected Boolean mDestroyed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDestroyed = false;
        // The application context outlives this activity, so toasts and inflation done through it
        // don't keep the activity alive.
        context = getApplicationContext();
    }

    @Override
    public void setContentView(int layoutResID) {
        fullScreen(this);
        // Binding must come after super inflates the layout; otherwise the required view lookups
        // throw for ids that are not yet in the window.
        super.setContentView(layoutResID);
        unbinder = ButterKnife.bind(this);
    }

    /**
     * On API 21 and up, content is laid out behind a status bar filled with R.color.status_bg. On
     * 19 and 20 the translucent status flag is used instead. Below 19 the window is left
     * unchanged.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(getResources().getColor(R.color.status_bg));
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;

        // unbinder is null when setContentView was never called. unbind also clears the bound
        // fields and the click listeners.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@StringRes int id) {
        showToast(getString(id));
    }

    public void startActivity(Class<?> cls) {
        super.startActivity(new Intent(this, cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // The bundle is nested under the "intentbundle" extra, so the started activity has to read
        // it from that key rather than from the top-level extras.
        intent.putExtra("intentbundle", bundle);
        super.startActivity(intent);
    }

    public void showWaitDialog() {
        // Posting to the UI thread lets network callbacks running on other threads call this
        // method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This check stops repeated calls from stacking a second dialog over one that is
                // already visible.
                if (waitDialog == null || !waitDialog.isShowing()) {
                    View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
                    waitDialog = new Dialog(BaseActivity.this, R.style.LoadingDialog);
                    waitDialog.setContentView(view);
                    // The dialog is not cancelable, so the back key cannot close it; only
                    // dismissWaitDialog removes it.
                    waitDialog.setCancelable(false);
                    waitDialog.show();
                }
            }
        });
    }

    public void dismissWaitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                    // The field is cleared so the next showWaitDialog builds a fresh dialog.
                    waitDialog = null;
                }
            }
        });
    }
}
