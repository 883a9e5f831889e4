/*
 * Attaches a click listener to the more view of each SearchMoreTopicHolder when it is attached, so
 * taps there are consumed; SearchResultFragment registers this on its adapter.
 */
package com.dorririo.matuan.ui.search

import android.view.View
import com.dorririo.matuan.ui.search.holder.SearchMoreTopicHolder
import unnamed.BaseFlowAdapter

class SearchMoreTopicListener : BaseFlowAdapter.ItemViewBinderCallback<SearchMoreTopicHolder>() {
    override fun onViewAttached(holder: SearchMoreTopicHolder) {
        super.onViewAttached(holder)
        holder.binding.moreView.setOnClickListener(NoOpClickListener)
    }

    // Consumes clicks on the "more" view without doing anything
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View) {

        }
    }
}
