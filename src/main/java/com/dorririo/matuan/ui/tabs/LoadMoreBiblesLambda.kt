/*
 * Suspend callback that ends the refresh layout's load-more and passes on the success flag.
 */
package com.dorririo.matuan.ui.tabs

internal class LoadMoreBiblesLambda(private val fragment: TabBibleFragment) : suspend (Boolean) -> Unit {
    override suspend operator fun invoke(success: Boolean) {
        fragment.binding.refreshLayout.finishLoadMore(success)
    }
}
