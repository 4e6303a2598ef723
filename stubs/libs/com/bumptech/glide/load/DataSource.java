// Stand-in for Glide's DataSource, written for this project from the app's calls.
package com.bumptech.glide.load;

/** Where a loaded image came from. */
public enum DataSource {
    LOCAL,
    REMOTE,
    MEMORY_CACHE
}
