package com.dorririo.matuan.ui.post

import android.app.Activity

/**
 * 取 String
 * @property activity Activity
 * @property key String
 * @property fallback Any?
 * @constructor
 */
class StringExtraProvider(private val activity: Activity, private val key: String, private val fallback: Any?) : () -> Any? {
    override fun invoke(): Any? {
        // A non-String value under key, such as an Int, yields fallback and is not converted.
        return activity.intent?.takeIf { it.extras != null }?.extras?.get(key).let {
            if (it is String) {
                it
            } else {
                fallback
            }
        }
    }
}
