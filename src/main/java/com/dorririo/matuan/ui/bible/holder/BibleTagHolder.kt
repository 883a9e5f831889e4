/*
 * Binds a single tag chip: its label, the selected state of the whole row and, for tags flagged
 * more, an arrow icon whose color follows selection. For more-tags, the label and arrow
 * constraints are rewritten by label length: four or more characters, exactly three, or fewer. The
 * bgSelect background is shown only in the first case. Each branch writes the constraints it
 * depends on, so a recycled view that still has another tag's layout is reset on bind.
 */
package com.dorririo.matuan.ui.bible.holder

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.databinding.ItemBibleTagViewBinding
import unnamed.TagModel

class BibleTagHolder(view: View) : BaseMamaViewHolder<TagModel>(view) {

    lateinit var binding: ItemBibleTagViewBinding

    init {
        binding = ItemBibleTagViewBinding.bind(view)
    }

    override fun onBindData(data: TagModel) {
        binding.tag.text = data.tagName
        // A selected more-tag gets the yellow arrow. A selected plain tag leaves the arrow image
        // as it was, and the arrow is hidden further down when more is false.
        if (data.select) {
            itemView.isSelected = true
            if (data.more) {
                binding.more.setImageResource(R.drawable.ic_more_tag_yellow)
            }
        } else {
            binding.more.setImageResource(R.drawable.ic_more_tag_gray)
            itemView.isSelected = false
        }

        if (data.more) {
            binding.more.isVisible = true
            // An empty name on a more-tag falls back to a fixed label, and that label's length
            // then picks the layout branch below.
            if (data.tagName.isEmpty()) {
                binding.tag.text = "更多"
            }
            // Place the label and the arrow according to the label length
            if (binding.tag.text.length >= 4) {
                (binding.tag.layoutParams as ConstraintLayout.LayoutParams).also { lp ->
                    lp.leftMargin = 6.dp
                    // With its right constraints unset and only its left side pinned to the
                    // parent, a label of four or more characters is laid out from the left edge at
                    // a 6 dp margin. The arrow keeps 5 dp on its right.
                    lp.rightToLeft = ConstraintLayout.LayoutParams.UNSET
                    lp.rightMargin = 0
                    lp.rightToRight = ConstraintLayout.LayoutParams.UNSET
                    lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                }.also { binding.tag.layoutParams = it }
                (binding.more.layoutParams as ConstraintLayout.LayoutParams).also { lp ->
                    lp.rightMargin = 5.dp
                }.also { binding.more.layoutParams = it }
                binding.bgSelect.isVisible = true
            } else if (binding.tag.text.length == 3) {
                (binding.tag.layoutParams as ConstraintLayout.LayoutParams).also { lp ->
                    lp.leftMargin = 8.dp
                    // Three characters: the same left anchoring, but with 8 dp on the label's left
                    // and on the arrow's right.
                    lp.rightToLeft = ConstraintLayout.LayoutParams.UNSET
                    lp.rightMargin = 0
                    lp.rightToRight = ConstraintLayout.LayoutParams.UNSET
                    lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                }.also { binding.tag.layoutParams = it }
                (binding.more.layoutParams as ConstraintLayout.LayoutParams).also { lp ->
                    lp.rightMargin = 8.dp
                }.also { binding.more.layoutParams = it }
                binding.bgSelect.isVisible = false
            } else {
                (binding.tag.layoutParams as ConstraintLayout.LayoutParams).also { lp ->
                    lp.rightToLeft = binding.more.id
                    lp.rightToRight = ConstraintLayout.LayoutParams.UNSET
                    lp.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                    lp.rightMargin = 3.dp
                }.also { binding.tag.layoutParams = it }
                (binding.more.layoutParams as ConstraintLayout.LayoutParams).also { lp ->
                    lp.rightMargin = 14.dp
                }.also { binding.more.layoutParams = it }
                binding.bgSelect.isVisible = false
            }
        } else {
            // Without the arrow, the label is centered by pinning both sides to the parent and
            // zeroing both margins. This clears whatever a more-tag bind set on this view.
            binding.more.isVisible = false
            (binding.tag.layoutParams as ConstraintLayout.LayoutParams).also { lp ->
                lp.rightToLeft = ConstraintLayout.LayoutParams.UNSET
                lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                lp.rightMargin = 0
                lp.leftMargin = 0
            }.also { binding.tag.layoutParams = it }
            binding.bgSelect.isVisible = false
        }

    }

    override fun onUpdateData(data: TagModel): Boolean {
        return false
    }

}
