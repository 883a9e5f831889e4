/*
 * Binds the gallery's add tile from the item_gallery_add layout: binding sets nothing, and updates
 * always return false.
 */
package com.dorririo.matuan.ui.post.holder

import com.dorririo.matuan.R
import com.zhihu.android.sugaradapter.Layout

import android.view.View
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.GalleryAddItem

@Layout(R.layout.item_gallery_add)
class GalleryAddHolder(view: View) : FlowHolder<GalleryAddItem>(view) {
  override fun onBindData(data: GalleryAddItem) {

  }

  override fun onUpdateData(data: GalleryAddItem): Boolean {
    return false
  }
}
