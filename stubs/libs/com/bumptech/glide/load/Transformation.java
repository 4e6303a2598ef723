// Stand-in for Glide's Transformation, written for this project from the app's calls (the common type of the transforms(...) arguments).
package com.bumptech.glide.load;

/**
 * Turns a decoded resource into another one for a target of outWidth x outHeight pixels
 * (0 when the target size is unknown). Must not recycle or modify the source.
 */
public interface Transformation<T> {
    T transform(T resource, int outWidth, int outHeight);

    /** Identifies the transformation in the memory cache key. */
    String getCacheKey();
}
