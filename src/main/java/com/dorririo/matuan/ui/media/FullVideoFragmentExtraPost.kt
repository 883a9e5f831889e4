package com.dorririo.matuan.ui.media

import androidx.fragment.app.Fragment
import com.dorririo.matuan.api.entity.Post
import kotlin.jvm.internal.Lambda

class FullVideoFragmentExtraPost(private val thisExtra: Fragment, private val key: String, private val defaultValue: Any?) : Lambda<Any?>(0), Function0<Any?> {

    // Falls back to the default when the argument is missing or of another type
    override fun invoke(): Any? {
        // A fragment with no arguments bundle gives null here, so it also falls back to the
        // default.
        val arg: Any? = thisExtra.arguments?.get(key)
        return if (arg !is Post) {
            defaultValue
        } else arg
    }
}
