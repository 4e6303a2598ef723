// Stand-in for Glide's BitmapTransformation, written for this project from the app's calls (base of CenterCrop, RoundedCorners, CropSquareTransformation).
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.Transformation;

public abstract class BitmapTransformation implements Transformation<Bitmap> {

    @Override
    public String getCacheKey() {
        return getClass().getName();
    }

    /** A new bitmap of width x height holding the centre of source scaled to cover it. */
    protected static Bitmap centerCrop(Bitmap source, int width, int height) {
        if (width <= 0 || height <= 0) return source;
        if (source.getWidth() == width && source.getHeight() == height) return source;
        float scale;
        float dx = 0, dy = 0;
        if (source.getWidth() * height > width * source.getHeight()) {
            scale = (float) height / source.getHeight();
            dx = (width - source.getWidth() * scale) * 0.5f;
        } else {
            scale = (float) width / source.getWidth();
            dy = (height - source.getHeight() * scale) * 0.5f;
        }
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(Math.round(dx), Math.round(dy));
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(width, height, config);
        new Canvas(result).drawBitmap(source, m, new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
