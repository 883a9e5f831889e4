/*
 * Reads the fragment argument under the key on each call. The default is returned when there are
 * no arguments, the key is missing or the value is not a Long.
 */
package com.dorririo.matuan.ui.media

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class FullVideoFragmentExtraLong(private val thisExtra: Fragment, private val key: String, private val defaultValue: Any?) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        val arg: Any? = thisExtra.arguments?.get(key)
        return if (arg !is Long) {
            defaultValue
        } else arg
    }
}
