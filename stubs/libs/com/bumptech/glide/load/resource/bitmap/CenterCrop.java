// Stand-in for Glide's CenterCrop, written for this project from the app's calls.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

/** Scales the image to cover the target size and crops the centre. */
public class CenterCrop extends BitmapTransformation {
    public CenterCrop() {
    }

    @Override
    public Bitmap transform(Bitmap resource, int outWidth, int outHeight) {
        return centerCrop(resource, outWidth, outHeight);
    }
}
