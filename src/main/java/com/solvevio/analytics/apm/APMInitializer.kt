/*
 * Startup initializer with no dependencies whose create does nothing and always returns true.
 */
package com.solvevio.analytics.apm

import android.content.Context
import androidx.startup.Initializer

class APMInitializer : Initializer<Boolean> {
    override fun create(context: Context): Boolean {
        return true
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

}
