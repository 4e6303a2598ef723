// Stand-in for Glide's generated GlideRequests (request manager), written for this project from the app's calls.
package com.calvonex.photo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class GlideRequests {
    private final Context context;

    GlideRequests(Context context) {
        this.context = context;
    }

    /** An http(s) URL, an absolute file path, or a file:// / content:// URI string; null fails the load. */
    public GlideRequest<Drawable> load(String model) {
        return new GlideRequest<>(context, model);
    }

    /** A bitmap the caller keeps; it is never recycled or modified. Null fails the load. */
    public GlideRequest<Drawable> load(Bitmap model) {
        return new GlideRequest<>(context, model);
    }
}
