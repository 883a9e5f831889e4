/*
 * Binds one search history entry and runs that search again through SearchViewModel when the row
 * is tapped.
 */
package com.dorririo.matuan.ui.search.holder

import android.view.View
import com.dorririo.matuan.ui.search.model.SearchViewModel
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.databinding.ItemSearchHistoryBinding
import unnamed.SearchHistory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class SearchHistoryHolder(view: View) : BaseMamaViewHolder<SearchHistory>(view) {
    val binding = ItemSearchHistoryBinding.bind(view)

    /**
     * Resolved on the first tap, from the holder's context taken as a ViewModelStoreOwner.
     */
    private val viewModel by lazy {
        ViewModelProvider((context as ViewModelStoreOwner)).get(SearchViewModel::class.java)
    }

    override fun onBindData(data: SearchHistory) {
        // A null or empty content leaves the label with whatever text the view already had, yet a
        // tap still passes that content to search.
        if (!data.content.isNullOrEmpty()) {
            binding.historyContent.text = data.content
        }
        itemView.setOnClickListener {
            viewModel.search(data.content)
        }
    }

    override fun onUpdateData(data: SearchHistory): Boolean {
        return false
    }
}
