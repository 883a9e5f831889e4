/*
 * Shows the tag parts of one section as a vertical list and reports which tag the user taps.
 * newInstance stores the listener, section and current selection straight into fields;
 * onViewCreated binds the view, takes the section's part list and then builds the adapter. Each
 * part row holds its own inner adapter, and a callback on the outer adapter hooks a click handler
 * onto every inner sheet row as it is bound, so taps travel from the nested row to the
 * PositionListener.
 */
package unnamed

import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorririo.matuan.R
import com.dorririo.matuan.databinding.FragmentTagSelectBinding
import com.dorririo.matuan.ui.bible.holder.BibleTagPartHolder
import com.dorririo.matuan.ui.bible.holder.BibleTagSheetHolder

class TagSelectFragment : BasePageFragment() {
    /**
     * Supplies both the parts shown and the position sent with every click; when null, no parts
     * are read and clicks send -1.
     */
    var sectionTag: Section? = null
    /**
     * Assigned in onViewCreated, so setUpViews must not run before that point.
     */
    private lateinit var binding: FragmentTagSelectBinding
    private var tags: List<PartTags>? = null
    var selectedData: TagModel? = null
    private var adapter: FlowAdapter? = null
    private var listener: PositionListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tag_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentTagSelectBinding.bind(view)
        tags = sectionTag?.partList
        setUpViews()
    }

    private fun setUpViews() {
        binding.tagList.addItemDecoration(TagSpacingDecoration())
        val flowAdapterBuilder = FlowAdapter.Builder.with()
        flowAdapterBuilder.add(BibleTagPartHolder::class.java)
        adapter = flowAdapterBuilder.build()
        binding.tagList.layoutManager = LinearLayoutManager(context)
        binding.tagList.adapter = adapter
        adapter?.setItems(tags)
        // Hands the selected tag's id, or null when nothing is selected, to the holders under the
        // key __intent_data.
        adapter?.putExtra("__intent_data", selectedData?.tagId)
        adapter?.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<BibleTagPartHolder>() {
            override fun onViewHolderBound(holder: BibleTagPartHolder) {
                super.onViewHolderBound(holder)
                //设置点击回调 holder内的adapter
                holder.adapter?.addItemViewBinderCallback(object :
                    BaseFlowAdapter.ItemViewBinderCallback<BibleTagSheetHolder>() {
                    // Runs for each inner row as it is bound, reattaching the click listener so it
                    // reports that row's current data.
                    override fun onViewHolderBound(sheetHolder: BibleTagSheetHolder) {
                        super.onViewHolderBound(sheetHolder)
                        sheetHolder.itemView.setOnClickListener {
                            listener?.onPositionChanged(sheetHolder.getData(), sectionTag?.position ?: -1)
                        }
                    }
                })
            }
        })
    }

    private class TagSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            if (parent.getChildAdapterPosition(view) == 0) { // 第一项顶部留出间距
                // applyDimension multiplies by the system density, so 20dp becomes 40 pixels at
                // density 2.0; every other row gets no offset.
                outRect.top = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20f,
                    Resources.getSystem().displayMetrics
                ).toInt()
            }
        }
    }

    companion object {
        /**
         * Writes the three values straight into fields before the fragment is attached;
         * selectedData may be null.
         */
        fun newInstance(
            listener: PositionListener,
            sectionTag: Section,
            selectedData: TagModel?,
        ): Fragment {
            val fragment = TagSelectFragment()
            fragment.listener = listener
            fragment.sectionTag = sectionTag
            fragment.selectedData = selectedData
            return fragment
        }
    }
}
