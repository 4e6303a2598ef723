/*
 * Shows a short toast; the resource-id overload resolves its string through the given context, and
 * both end in one Toast.makeText call on the application context.
 */
package com.calvonex.photo.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Short toasts shown through the application context.
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, @StringRes int id) {
        showToast(context, context.getString(id));
    }
}
