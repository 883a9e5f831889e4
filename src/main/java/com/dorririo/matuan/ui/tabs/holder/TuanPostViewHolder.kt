package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import com.dorririo.matuan.R
import com.zhihu.android.sugaradapter.Layout

/**
 * The feed card of the tuan lists (home feed, label, topic, position, search and member lists):
 * the post card of PostViewHolder, plus the views the feed's light-review guide points at.
 */
@Layout(R.layout.item_post_view)
class TuanPostViewHolder(view: View) : PostViewHolder(view) {

    /** The interaction row under the post's media; the guide is placed just above it. */
    val coverView: View? = view.findViewById(R.id.interaction)

    /** The review entry inside that row, which the guide's arrow points at. */
    val tagView: View? = view.findViewById(R.id.review_layout)
}
