/*
 * Shows one AttLike entry in a list row: onBindData loads the item's image into the like view or
 * clears it, sets the name, then calls onUpdateData so a full bind also applies the liked border.
 * Called alone, onUpdateData only sets or removes that border and reports true.
 */
package com.dorririo.matuan.ui.attrlike.holder

import com.zhihu.android.sugaradapter.Layout

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.AttLike
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.ui.widget.CommonDrawable
import unnamed.ImageLoader

@Layout(R.layout.item_att_select)
class AttSelectHolder(view: View) : BaseMamaViewHolder<AttLike>(view) {

  override fun onBindData(data: AttLike) {
    if (!data.url.isNullOrEmpty()) {
      val like = itemView.findViewById<ImageView>(R.id.like)
      ImageLoader.loadUrlWithPlaceholder(like, data.url)
    } else {
      // With a null or empty URL the old drawable is removed, so the view does not keep an image
      // from earlier data.
      itemView.findViewById<ImageView>(R.id.like).setImageDrawable(null)
    }
    itemView.findViewById<TextView>(R.id.like_name).text = data.name

    onUpdateData(data)
  }

  override fun onUpdateData(data: AttLike): Boolean {
    if (data.liked) {
      val like = itemView.findViewById<ImageView>(R.id.like)
      like.background = CommonDrawable.CommonDrawableBuilder().apply {
        borderColors = intArrayOf(0xfffffbd8.toInt())
        cornerRadius = resources.getDimensionPixelOffset(R.dimen.radius_4)
      }.build()
    } else {
      itemView.findViewById<ImageView>(R.id.like).background = null
    }
    return true
  }
}
