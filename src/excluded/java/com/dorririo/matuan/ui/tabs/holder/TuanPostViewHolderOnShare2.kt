/*
 * When invoked, passes the holder's post-tail share view and its share method to ShareHelper.bind.
 */
package com.dorririo.matuan.ui.tabs.holder

import unnamed.ShareHelper

class TuanPostViewHolderOnShare2(private val holder: TuanPostViewHolder) : () -> Unit {
    override fun invoke() {
        val shareHelper = ShareHelper
        shareHelper.bind(holder.binding.postTail.share, holder::share)
    }
}
