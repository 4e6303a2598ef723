// Stand-in for glide-transformations' CropSquareTransformation, written for this project from the app's calls.
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Crops the centre square of the image (side = the shorter side of the source). */
public class CropSquareTransformation extends BitmapTransformation {
    public CropSquareTransformation() {
    }

    @Override
    public Bitmap transform(Bitmap resource, int outWidth, int outHeight) {
        int size = Math.min(resource.getWidth(), resource.getHeight());
        if (size <= 0) return resource;
        return centerCrop(resource, size, size);
    }
}
