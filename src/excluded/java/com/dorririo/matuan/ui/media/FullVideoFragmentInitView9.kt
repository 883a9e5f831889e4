/*
 * Long-pressing the image container opens a copy dialog whose action calls the fragment's
 * download, and returning true consumes the long press.
 */
package com.dorririo.matuan.ui.media

import android.view.View
import unnamed.PostCopyDialog

class FullVideoFragmentInitView9(private val fragment: FullVideoFragment) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        PostCopyDialog.Companion.create(fragment.binding.imageContainer) {
            fragment.callDownload()
        }

        return true
    }
}
