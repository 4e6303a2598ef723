// Stand-in for Glide's AppGlideModule, written for this project from the app's calls (GlideM extends it, overrides nothing).
package com.bumptech.glide.module;

public abstract class AppGlideModule {
    public AppGlideModule() {
    }
}
