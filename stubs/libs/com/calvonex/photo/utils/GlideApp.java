// Stand-in for Glide's generated GlideApp, written for this project from the app's calls (GlideApp.with(activity).load(...)...into(view)).
package com.calvonex.photo.utils;

import android.content.Context;

public final class GlideApp {
    private GlideApp() {
    }

    public static GlideRequests with(Context context) {
        return new GlideRequests(context);
    }
}
