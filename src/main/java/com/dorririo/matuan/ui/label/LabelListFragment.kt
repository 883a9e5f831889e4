/*
 * Shows one group's labels as a vertical list and opens a label's page when a row is tapped.
 * newInstance stores the list in the arguments under "__intent_data", and labelList reads it back
 * lazily. onViewCreated creates the binding before calling initView, which builds a FlowAdapter
 * with a single LabelShowHolder row type, tags it with the page source and fills it. A missing or
 * empty list leaves the recycler empty.
 */
package com.dorririo.matuan.ui.label

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.ui.label.holder.LabelShowHolder
import com.dorririo.matuan.util.launchLabelActivity
import unnamed.BaseFlowAdapter
import unnamed.BasePageFragment
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.FragmentLabelListBinding

class LabelListFragment: BasePageFragment() {
    /**
     * Reads the arguments once, on first access. A missing key or a value of another type gives
     * null.
     */
    val labelList: List<Label>? by lazy {
        arguments?.get("__intent_data") as? List<Label>
    }
    private lateinit var flowAdapter: FlowAdapter

    private lateinit var binding: FragmentLabelListBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout here; the binding is attached in onViewCreated.
        return inflater.inflate(R.layout.fragment_label_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentLabelListBinding.bind(view)
        initView()
    }

    /**
     * This page name is also passed to launchLabelActivity when a row is tapped.
     */
    override fun getPage(): String {
        return "labelsquare"
    }

    fun initView() {
        flowAdapter = FlowAdapter.Builder.with()
            .add(LabelShowHolder::class.java)
            .build()
        flowAdapter.putExtra("__post_from_page", getPageSource().from)
        binding.recycler.layoutManager = LinearLayoutManager(context)
        binding.recycler.adapter = flowAdapter

        // The click listener is set on every bind, replacing the previous one, so a tap always
        // uses the row's current data.
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<LabelShowHolder>() {
            override fun onViewHolderBound(holder: LabelShowHolder) {
                super.onViewHolderBound(holder)
                holder.itemView.setOnClickListener {
                    // Ignores the tap when the fragment has no context, for example after it is
                    // detached.
                    val ctx = context ?: return@setOnClickListener
                    launchLabelActivity(ctx, holder.data, getPage())
                }
            }
        })

        if (!labelList.isNullOrEmpty()  && labelList!!.size > 0) {
            flowAdapter.setItems(labelList!!)
        }
    }

    companion object {
        /**
         * Returns a new instance of this fragment that shows the given labels
         */
        fun newInstance(labelList: ArrayList<Label>?): LabelListFragment {
            val fragment = LabelListFragment()
            // The Bundle is sized for its single entry. A null list is stored as null and read
            // back as null.
            val args = Bundle(1)
            args.putParcelableArrayList("__intent_data", labelList)
            fragment.arguments = args
            return fragment
        }
    }
}
