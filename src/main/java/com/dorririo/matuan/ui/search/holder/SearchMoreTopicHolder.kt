/*
 * Shows a "more" button under search results that tells the shared SearchViewModel to change page.
 */
package com.dorririo.matuan.ui.search.holder

import android.view.View
import com.dorririo.matuan.ui.search.model.SearchViewModel
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.databinding.ItemSearchMoreBinding
import unnamed.SearchMoreTopic
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class SearchMoreTopicHolder(view: View) : BaseMamaViewHolder<SearchMoreTopic>(view) {

    val binding = ItemSearchMoreBinding.bind(view)

    private val viewModel by lazy {
        ViewModelProvider((context as ViewModelStoreOwner)).get(SearchViewModel::class.java)
    }

    override fun onBindData(data: SearchMoreTopic) {
        // The listener sits on moreView, not the whole row, and calls notifyPageChanged(1) on each
        // click; the view model is resolved lazily on the first click.
        binding.moreView.setOnClickListener {
            viewModel.notifyPageChanged(1)
        }
    }

    override fun onUpdateData(data: SearchMoreTopic): Boolean {
        return false
    }
}
