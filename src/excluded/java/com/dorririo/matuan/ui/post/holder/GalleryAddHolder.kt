package com.dorririo.matuan.ui.post.holder

import android.view.View
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.GalleryAddItem

class GalleryAddHolder(view: View) : FlowHolder<GalleryAddItem>(view) {
  /**
   * Empty body: nothing from the item is bound to the view.
   */
  override fun h0(data: GalleryAddItem) {

  }

  override fun k0(data: GalleryAddItem): Boolean {
    return false
  }
}
