package com.dorririo.matuan.ui.post

import android.app.Activity
import com.dorririo.matuan.ui.message.entity.PushJumpData

/**
 * 取 PushJumpData
 * @property activity Activity
 * @property key String
 * @property fallback Any?
 * @constructor
 */
class PushJumpDataExtraProvider(private val activity: Activity, private val key: String, private val fallback: Any?) : () -> Any? {
    override fun invoke(): Any? {
        // A missing intent, missing extras, absent key or value of another type all yield fallback
        // instead of PushJumpData.
        return activity.intent?.takeIf { it.extras != null }?.extras?.get(key).let {
            if (it is PushJumpData) {
                it
            } else {
                fallback
            }
        }
    }
}
