package com.dorririo.matuan.ui.post

import android.app.Activity

/**
 * 取 String
 * @property activity Activity
 * @property key String
 * @property fallback Any?
 * @constructor
 */
class AltStringExtraProvider(private val activity: Activity, private val key: String, private val fallback: Any?) : () -> Any? {
    override fun invoke(): Any? {
        // Same rule as StringExtraProvider: only a String passes, and null or any other type
        // returns fallback.
        return activity.intent?.takeIf { it.extras != null }?.extras?.get(key).let {
            if (it is String) {
                it
            } else {
                fallback
            }
        }
    }
}
