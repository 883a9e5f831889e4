/*
 * Binds one food search result row: it loads the rounded image and the name, opens the item's URL
 * in BrowserActivity on click, and fills a nested horizontal list of notices. Each onBindData call
 * builds a fresh FlowAdapter for that nested list, so the adapter field always holds the one from
 * the last bind.
 */
package com.dorririo.matuan.ui.search.holder

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.ui.webview.BrowserActivity
import unnamed.FlowAdapter
import unnamed.FoodItem
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemSearchResultFoodBinding

class SearchResultFoodHolder(view: View) : BaseMamaViewHolder<FoodItem>(view) {
    /**
     * Replaced with a new FlowAdapter on every bind, and null until the first onBindData call.
     */
    var adapter: FlowAdapter? = null
    private val binding = ItemSearchResultFoodBinding.bind(view)

    @SuppressLint("SetTextI18n")
    override fun onBindData(foodResult: FoodItem) {
        foodResult.apply {
            ImageLoader.loadUrlWithRadius(binding.foodImage, img, dp2px(8f))
            binding.name.text = foodName
            itemView.setOnClickListener {
                // Rows with an empty URL keep the click listener but do nothing when tapped.
                if (url.isNotEmpty()) {
                    val ctx = context
                    val intent = Intent(ctx, BrowserActivity::class.java)
                    intent.putExtra("url", url)
                    intent.putExtra("Title", "")
                    // Without a hosting activity the browser has to start in a new task
                    if (Mama.getActivityFromContext(ctx) == null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    // Both branches start the same intent, and the first passes a null options
                    // bundle.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ctx.startActivity(intent, null)
                    } else {
                        ctx.startActivity(intent)
                    }
                }
            }
        }

        binding.recycler.apply {
            // Holders are rebound when recycled, so the decoration is added only once; without
            // this check each bind would stack another copy on the same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(ItemSpacingDecoration())
            }
        }
        // A new adapter is built on every bind, with SearchFoodNoticeHolder as its only registered
        // holder type, rather than being reused across binds.
        val builder = FlowAdapter.Builder.with()
        builder.add(SearchFoodNoticeHolder::class.java)
        adapter = builder.build()

        binding.recycler.layoutManager =
            LinearLayoutManager(context).apply {
                orientation = RecyclerView.HORIZONTAL
            }

        binding.recycler.adapter = adapter

        adapter?.setItems(data.noticeList)
    }

    override fun onUpdateData(data: FoodItem): Boolean {
        return false
    }

    class ItemSpacingDecoration : RecyclerView.ItemDecoration()
}
