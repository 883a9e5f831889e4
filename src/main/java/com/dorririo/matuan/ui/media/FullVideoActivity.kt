/*
 * Runs the full-screen video pager as its own screen, built from a Media and a Post passed in
 * intent extras. onCreate creates FullScrollVideoFrameLayout and shows it only when both extras
 * are present, with load-more off. When the layout exits, closeListener stops and releases the
 * shared player and finishes the activity.
 */
package com.dorririo.matuan.ui.media

import android.os.Bundle
import android.view.WindowManager
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Media
import com.dorririo.matuan.api.entity.Post
import unnamed.ActivityHelper
import unnamed.BaseMamaActivity
import unnamed.MediaPlayController
import androidx.lifecycle.LifecycleOwner

class FullVideoActivity : BaseMamaActivity() {

    /**
     * Each extra is read lazily on first access and is null when its key is absent or holds a
     * different type.
     */
    val media: Media? by lazy {
        intent?.extras?.get("__intent_extra")?.run {
            if (this is Media) {
                return@run this
            }
            return@run null
        }
    }

    val fromPage: String? by lazy {
        intent?.extras?.get("__intent_from")?.run {
            if (this is String) {
                return@run this
            }
            return@run null
        }
    }

    private val report: String? by lazy {
        intent?.extras?.get("__intent_report")?.run {
            if (this is String) {
                return@run this
            }
            return@run null
        }
    }

    val post: Post? by lazy {
        intent?.extras?.get("__intent_data")?.run {
            if (this is Post) {
                return@run this
            }
            return@run null
        }
    }

    private val closeListener: FullScreenVideoFrameLayout.FullScreenListener =
        object : FullScreenVideoFrameLayout.FullScreenListener {
            override fun onExit(isFinish: Boolean, owner: LifecycleOwner?) {
                MediaPlayController.getOrCreateInstance().stop()
                MediaPlayController.getOrCreateInstance().release()
                finish()
            }
        };

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        ActivityHelper.register(this, NoOpCallback)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_video)
        // The layout is not added to the screen here; show() adds it to the content view, so
        // nothing appears if media or post is missing.
        val v = com.dorririo.matuan.ui.media.FullScrollVideoFrameLayout(this@FullVideoActivity)
        if (media != null && post != null) {
            // With load-more false, requestMoreVideos returns at once, so only the passed post is
            // shown; a missing fromPage becomes "other", which maps to "content".
            v.show(media!!, closeListener, post!!, fromPage ?: "other", false)
        }
    }

    private object NoOpCallback : ActivityHelper.Listener {
        override fun onEvent() {}
    }
}
