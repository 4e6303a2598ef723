// Stand-in for Glide's Target, written for this project from the app's calls (only a listener parameter type there).
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

/** Receives a load's result on the main thread. */
public interface Target<R> {
    void onResourceReady(R resource);

    void onLoadFailed(Drawable errorDrawable);
}
