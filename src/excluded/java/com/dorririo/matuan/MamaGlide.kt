package com.dorririo.matuan

import android.content.Context
import com.bumptech.glide.Registry
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.Glide
import unnamed.ImageGlideComponents
import unnamed.NetworkGlideComponents

class MamaGlide : AppGlideModule() {
    /**
     * Glide does not scan the manifest for modules; components come only from registerComponents
     * below.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        NetworkGlideComponents().registerComponents(context, glide, registry)
        ImageGlideComponents().registerComponents(context, glide, registry)
    }
}
