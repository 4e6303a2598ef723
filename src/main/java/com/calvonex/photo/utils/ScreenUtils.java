package com.calvonex.photo.utils;

import android.content.Context;

/**
 * Screen measurements in pixels.
 */
public class ScreenUtils {

    /**
     * Height of the status bar, 0 if the system does not say.
     */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
