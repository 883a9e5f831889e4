/*
 * Configures Glide with manifest module parsing turned off, so the OkHttp and WebP integrations
 * are registered here by hand.
 */
package com.dorririo.matuan

import android.content.Context
import com.bumptech.glide.Registry
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.WebpGlideLibraryModule
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule

class MamaGlide : AppGlideModule() {
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        // Runs after the default registration, and each library module adds its components to the
        // same registry.
        OkHttpLibraryGlideModule().registerComponents(context, glide, registry)
        WebpGlideLibraryModule().registerComponents(context, glide, registry)
    }
}
