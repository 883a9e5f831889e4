/*
 * Shows a refreshable, pageable list of Label items along with an optional banner and an entry to
 * a full label list. The refresh layout calls onRefresh and onLoadMore, which ask LabelViewModel
 * for pages and then fill a FlowAdapter of LabelShowHolder rows. Both paths remember the
 * RefreshLayout they were given so that either callback can stop its spinner. The binding and the
 * adapter are created in onViewCreated, and every later callback depends on them. Label changes
 * posted on EventBus patch the status of rows already listed.
 */
package com.dorririo.matuan.ui.tabs

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.ui.label.LabelListActivity
import com.dorririo.matuan.ui.label.holder.LabelShowHolder
import com.dorririo.matuan.ui.label.model.LabelViewModel
import com.dorririo.matuan.util.gotoLabelDetail
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.BaseFlowAdapter
import unnamed.BaseFragment
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.FragmentHomeLabelBinding
import unnamed.ImageLoader
import unnamed.LabelEvent
import unnamed.ListDataView
import unnamed.PostFromPage
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class TuanLabelFragment : BaseFragment(), ListDataView, OnRefreshLoadMoreListener, PostFromPage {

    val viewModel: LabelViewModel by viewModels()
    private lateinit var binding: FragmentHomeLabelBinding
    /**
     * Map from Long keys to Boolean flags, handed to every holder through the adapter extra
     * "__state_map". It belongs to the fragment, so it is kept when rows are recycled or rebound.
     */
    private val stateMap = hashMapOf<Long, Boolean>()
    private lateinit var flowAdapter: FlowAdapter
    /**
     * The layout from the most recent refresh or load-more callback, kept so that later result
     * callbacks can finish it.
     */
    private var refreshLayout: RefreshLayout? = null
    private val argumentsData: Long? by lazy {
        arguments?.get("__arguments_data") as? Long
    }
    /**
     * Returned by canRefresh, so a caller can switch pull-to-refresh on or off.
     */
    var refreshable = true

    /**
     * Finishes any refresh still pending on the old layout before it stores the new one. This
     * stops a spinner from being left running.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        Mama.finishRefreshOrLoad(this.refreshLayout)
        this.refreshLayout = refreshLayout
        viewModel.loadMore({ model ->
            Mama.finishRefreshOrLoad(this.refreshLayout)
            // A null or empty page adds nothing to the list.
            model.data?.takeUnless { it.isEmpty() }?.let { data ->
                flowAdapter.appendItems(model.data)
            }
            // Load-more stays enabled only while pageMax is 1. A page with any other pageMax turns
            // it off.
            setLoadMoreEnabled(model.pageMax == 1)
        }, { throwable ->
            Mama.finishRefreshOrLoad(this.refreshLayout)
            ToastUtils.showError(throwable)
        })
    }

    fun showEmptyState(empty: Boolean) {
        if (empty) {
            binding.emptyView.visibility = View.VISIBLE
            binding.recycler.visibility = View.GONE
        } else {
            binding.emptyView.visibility = View.GONE
            binding.recycler.visibility = View.VISIBLE
        }
    }

    /**
     * Changes only whether the bottom load-more gesture is offered. Pull-to-refresh is not
     * affected.
     */
    fun setLoadMoreEnabled(more: Boolean) {
        binding.refreshLayout.setEnableLoadMore(more)
    }

    /**
     * Called once from onViewCreated. It must run before any load callback, because flowAdapter is
     * lateinit.
     */
    fun setupAdapter() {
        binding.recycler.addItemDecoration(LabelItemDecoration())
        flowAdapter = FlowAdapter.Builder.with().add(LabelShowHolder::class.java).build()
        flowAdapter.putExtra("__state_map", stateMap)
        flowAdapter.putExtra("__state_hide_more", true)
        // Rows and label detail navigation share the same source tag, taken from postFrom().
        flowAdapter.putExtra("__post_from", postFrom())
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<LabelShowHolder>() {
            override fun onViewHolderCreated(holder: LabelShowHolder) {
                super.onViewHolderCreated(holder)
                // The listener is attached once for each holder when it is created, not on each
                // bind. It reads holder.data at click time, so it always uses the label currently
                // bound to that row.
                holder.itemView.setOnClickListener {
                    context?.let {
                        val label = holder.data as Label
                        gotoLabelDetail(it, label, postFrom())
                    }
                }
            }
        }
        )
        binding.recycler.layoutManager = LinearLayoutManager(context)
        binding.recycler.adapter = flowAdapter
    }

    /**
     * Any failure empties the list and shows the empty view with a fixed message. That message
     * replaces the one shown for an EmptyResultException.
     */
    override fun onLoadFailed(throwable: Throwable) {
        Mama.finishRefreshOrLoad(this.refreshLayout)
        if (throwable is EmptyResultException) {
            binding.emptyView.showError(throwable.message, throwable)
        } else {
            ToastUtils.show(throwable.message)
        }
        flowAdapter.clearItems()
        binding.recycler.visibility = View.GONE
        binding.emptyView.visibility = View.VISIBLE
        binding.emptyView.showError("没有推荐话题，稍后再试", throwable)
    }

    /**
     * isRef true appends the list to the current items. isRef false replaces them, and
     * showEmptyState then overrides the visibility set above, so an empty list shows the empty
     * view again.
     */
    override fun onLoadSuccess(list: MutableList<Any?>, isRef: Boolean) {
        Mama.finishRefreshOrLoad(this.refreshLayout)
        binding.emptyView.visibility = View.GONE
        binding.recycler.visibility = View.VISIBLE
        if (isRef) {
            flowAdapter.appendItems(list)
        } else {
            showEmptyState(list.isEmpty())
            flowAdapter.setItems(list)
        }
    }

    override fun isEmpty(): Boolean {
        return flowAdapter.isEmpty()
    }

    override fun postFrom(): String {
        return "index-label"
    }

    override fun canRefresh(): Boolean {
        return refreshable
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_label, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread. It copies only the status of the posted label onto each listed
     * Label whose id matches, then rebinds that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(labelEvent: LabelEvent) {
        for (o in flowAdapter.items) {
            if (o != null && o is Label && o.id == labelEvent.label.id) {
                (o as Label).status = labelEvent.label.status
                flowAdapter.updateItem(binding.recycler, o)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view can be recreated while the fragment is still alive, so registration is guarded
        // here. Unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The binding, the listener and the adapter have to be set up before autoRefresh, which
        // triggers onRefresh.
        binding = FragmentHomeLabelBinding.bind(view)
        binding.refreshLayout.setOnRefreshLoadMoreListener(this)
        setupAdapter()
        binding.refreshLayout.autoRefresh()
        binding.labelListEntry.setOnClickListener {
            val context = context ?: return@setOnClickListener
            val intent = Intent(context, LabelListActivity::class.java)
            // Starting from a non-activity context needs a new task
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (Build.VERSION.SDK_INT >= 16) {
                // A negative request code means no result is delivered back to this fragment.
                startActivityForResult(intent, -1, null)
            } else {
                startActivityForResult(intent, -1)
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        this.refreshLayout = refreshLayout
        viewModel.refresh({ model ->
            Mama.finishRefreshOrLoad(this.refreshLayout)
            val waitingLabels = model.waitingLabels
            // The banner is hidden when there are no waiting labels or the first one has no cover
            // URL.
            if (waitingLabels.isNullOrEmpty() || (waitingLabels
                    .isNotEmpty() && waitingLabels[0].coverUrl.isNullOrEmpty())
            ) {
                binding.bannerImage.visibility = View.GONE
            } else {
                // The 8 dp corner radius is converted to pixels with the system display density.
                // For example, density 2.0 gives 16 px.
                ImageLoader
                    .loadRound(binding.bannerImage, waitingLabels[0].coverUrl!!, TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics)
                        .toInt())
                binding.bannerImage.visibility = View.VISIBLE
                // The click reads clickUrl from the first waiting label. If it is non-empty, the
                // URL is passed to the router under "key_scheme_url".
                binding.bannerImage.setOnClickListener {
                    if (!waitingLabels[0].clickUrl.isNullOrEmpty()) {
                        val intent = Intent()
                        intent.putExtra("key_scheme_url", waitingLabels[0].clickUrl)
                        context?.let {
                            Mama.dispatchPushRouter(it, intent, object : Mama.PushSchemeListener {})
                        }
                    }
                }
            }

            // A refresh always replaces the whole list with the first page.
            flowAdapter.clearItems()
            flowAdapter.appendItems(model.data)
            setLoadMoreEnabled(model.pageMax == 1)
        }, { throwable ->
            Mama.finishRefreshOrLoad(this.refreshLayout)
            ToastUtils.showError(throwable)
        })
    }

    companion object {
        fun newInstance(): TuanLabelFragment {
            val instance = TuanLabelFragment()
            // Supplies an empty argument bundle, so argumentsData resolves to null.
            instance.arguments = Bundle(1)
            return instance
        }
    }

    class LabelItemDecoration : RecyclerView.ItemDecoration()
}
