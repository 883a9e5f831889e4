/*
 * Binds a titled group of tags. It sets the group name, then fills the inner tagList with a
 * four-column grid whose new FlowAdapter shows each TagModel through BibleTagSheetHolder. The
 * selected tag id is read from the parent adapter's "__intent_data" extra and passed to the new
 * adapter under the same key. Each sheet holder compares it with its own tag id.
 */
package com.dorririo.matuan.ui.bible.holder

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.ItemBibleTagPartBinding
import unnamed.PartTags

class BibleTagPartHolder(view: View) : BaseMamaViewHolder<PartTags>(view) {

    lateinit var binding: ItemBibleTagPartBinding
    var adapter: FlowAdapter? = null

    init {
        binding = ItemBibleTagPartBinding.bind(view)
    }

    override fun onBindData(data: PartTags) {
        binding.tagPart.text = data.partName

        // Added only when none exists, since a rebound holder would otherwise stack another 9 dp
        // bottom offset on every bind.
        if (binding.tagList.itemDecorationCount == 0){
            binding.tagList.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    outRect.bottom = 9.dp
                }
            })
        }

        adapter = FlowAdapter.Builder.with()
            .add(BibleTagSheetHolder::class.java)
            .build()

        // Pass the selected tag id on to the nested adapter
        val tagId = parentAdapter.getIntExtra("__intent_data",0)

        adapter?.putExtra("__intent_data",tagId)
        binding.tagList.layoutManager = GridLayoutManager(context,4)
        binding.tagList.adapter = adapter

        adapter?.setItems(data.tagList)

    }

    override fun onUpdateData(data: PartTags): Boolean {
        return false
    }

}
