/*
 * Collects baby birth entries in an editable list and submits them as life stage 3 through the
 * member view model, or skips without saving. The layout is inflated in onCreateView, then bound
 * in onViewCreated, which wires the skip and finish buttons and calls setupBabyList to build a
 * FlowAdapter of EditBabyAgeHolder rows seeded with one empty Baby. Finish sends only entries
 * whose birth is set. On success it stores the returned member, clears the show_first_page
 * preference, logs a stat and finishes the activity with RESULT_OK. Skip logs a stat and finishes
 * the same way.
 */
package com.dorririo.matuan.ui.member.edit

import android.app.Activity
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Baby
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.tabs.model.MainActionViewModel
import unnamed.AccountHolder
import unnamed.ActionNames
import unnamed.BasePageFragment
import unnamed.FlowAdapter
import androidx.core.content.ContextCompat
import com.dorririo.matuan.databinding.FragmentStageMamaBinding
import unnamed.GuideHelper
import unnamed.ToastUtils
import androidx.lifecycle.ViewModelProvider

class SelectStageMamaFragment : BasePageFragment() {

    /**
     * Assigned in onViewCreated, so setLifeStage does nothing if it is called before the view
     * exists.
     */
    private var memberViewModel: MemberViewModel? = null
    private val actionViewModel: MainActionViewModel by viewModels()

    private lateinit var binding: FragmentStageMamaBinding
    private var adapter: FlowAdapter? = null
    private var lifeStageListener: SelectLifeStageFragment.LifeStageListener? = null

    fun setLifeStageListener(listener: SelectLifeStageFragment.LifeStageListener) {
        this.lifeStageListener = listener
    }

    companion object {
        fun newInstance(): SelectStageMamaFragment {
            return SelectStageMamaFragment()
        }
    }

    /**
     * Needs binding to be assigned first. Calling it again replaces the adapter and resets the
     * list to one empty Baby.
     */
    fun setupBabyList() {
        val builder = FlowAdapter.Builder.with()
        builder.add(EditBabyAgeHolder::class.java)
        adapter = builder.build()
        val layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {}
        binding.babyList.layoutManager = layoutManager
        binding.babyList.adapter = adapter

        binding.addBaby.setOnClickListener {
            // Counts every item, empty entries included, so an unfilled row still uses up one of
            // the allowed slots.
            val size = adapter?.items?.size ?: 0
            if (size >= GuideHelper.getMaxBaby()) {
                ToastUtils.show(resources.getString(R.string.check_baby_count))
                return@setOnClickListener
            }
            // Adding is allowed unless the last baby entry is still empty
            var canAdd = true
            // Each iteration overwrites canAdd, so only the last Baby decides. With births [t, 0]
            // adding is refused, and with [0, t] it is allowed.
            adapter?.items?.forEach {
                if (it is Baby) {
                    canAdd = it.birth != 0L
                }
            }
            if (canAdd) {
                val items = arrayListOf<Any>()
                // A birth of 0L marks an entry as not filled in, the same marker getBabies drops.
                items.add(Baby(0L, null, 0))
                adapter?.appendItems(items)
            } else {
                ToastUtils.show(resources.getString(R.string.check_baby_info))
            }
        }

        // Guards against stacking a second decoration when setupBabyList runs again, which would
        // double the gap between rows.
        if (binding.babyList.itemDecorationCount == 0) {
            binding.babyList.addItemDecoration(object : RecyclerView.ItemDecoration() {
                private var color = ContextCompat.getColor(context!!, R.color.CL_2)
                private val paint = Paint()

                init {
                    paint.color = color
                }

                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val pos = parent.getChildAdapterPosition(view)
                    // Every row but the first gets a 20dp top gap. It is converted with the system
                    // display metrics, so at density 3 the gap is 60px.
                    if (pos != 0) {
                        outRect.top = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            20f,
                            Resources.getSystem().displayMetrics
                        ).toInt()
                    }
                }
            })
        }
        val initData = arrayListOf<Any>()
        initData.add(Baby(0, null, 0))
        adapter?.setItems(initData)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_stage_mama, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding wraps the view already inflated in onCreateView, so it must be set before
        // setupBabyList or any click handler touches it.
        binding = FragmentStageMamaBinding.bind(view)
        memberViewModel = ViewModelProvider(this).get(MemberViewModel::class.java)
        binding.finish.isSelected = true
        actionViewModel.mainPageStat("info-baby", ActionNames.viewAction())
        binding.skip.setOnClickListener {
            actionViewModel.mainPageStat("info-baby", ActionNames.skipAction())
            finishWithResult()
        }
        binding.finish.setOnClickListener {
            // Stage 3 with stageData 0. If no entry has a birth yet, an empty list is still
            // submitted.
            setLifeStage(3, 0, getBabies())
        }
        setupBabyList()
    }

    fun finishWithResult() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * Keeps only Baby items with a nonzero birth. Returns an empty list when the adapter has not
     * been built.
     */
    fun getBabies(): List<Baby> {
        return adapter?.items?.filterIsInstance<Baby>()
            ?.filter { it.birth != 0L }
            ?: listOf()
    }

    fun setLifeStage(stage: Int, stageData: Long, babyList: List<Baby>) {
        // On success the returned member replaces the account holder's member before the activity
        // finishes. On error a toast is shown and the screen stays open.
        memberViewModel?.setLifeStageCheckMid(stage, stageData, babyList, call = {
            AccountHolder.setMember(it)
            Mama.getPreferences(MamaSharedPreferences.Usage.name)
                .edit()
                .putBoolean("show_first_page", false)
                .apply()
            actionViewModel.mainPageStat("info-baby", "enter")
            finishWithResult()
        }, error = {
            ToastUtils.showError(it)
        })
    }
}
