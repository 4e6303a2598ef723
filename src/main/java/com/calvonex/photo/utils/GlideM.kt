/*
 * Extends Glide's AppGlideModule without overriding anything, so it adds no options or components.
 */
package com.calvonex.photo.utils

import com.bumptech.glide.module.AppGlideModule

class GlideM : AppGlideModule(){
    
}
