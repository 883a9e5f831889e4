package com.dorririo.matuan.ui.post

import android.app.Activity
import com.dorririo.matuan.api.entity.Post

/**
 * 取 Post
 * @property activity Activity
 * @property key String
 * @property fallback Any?
 * @constructor
 */
class PostExtraProvider(private val activity: Activity, private val key: String, private val fallback: Any?) : () -> Any? {
    override fun invoke(): Any? {
        // Returns fallback when the intent, its extras or the key is missing, or when the value
        // isn't a Post.
        return activity.intent?.takeIf { it.extras != null }?.extras?.get(key).let {
            if (it is Post) {
                it
            } else {
                fallback
            }
        }
    }
}
