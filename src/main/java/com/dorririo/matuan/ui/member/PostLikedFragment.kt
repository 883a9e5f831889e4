/*
 * Shows a paged list of the posts a user has liked, with auto-playing items. Loads go through
 * MemberViewModel's loadLiked and loadMoreLiked, which take this fragment as the listener. Results
 * come back through onDataLoaded or onError, which fill FlowAdapter and switch between the
 * recycler and the empty layout. One AutoPlayListener is shared by the recycler and every attached
 * holder. Lifecycle, visibility, refresh and the end of item animations turn it on or off.
 * onViewCreated must assign binding and run setupList before any load, because the callbacks use
 * both.
 */
package com.dorririo.matuan.ui.member

import android.app.ContextProvider
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.tabs.holder.PostViewHolder
import com.dorririo.matuan.ui.tabs.holder.TuanPostViewHolder
import com.dorririo.matuan.util.extend.CoverLayoutManager
import unnamed.AccountHolder
import unnamed.AutoPlayListener
import unnamed.BaseFlowAdapter
import unnamed.BasePageFragment
import unnamed.BaseMamaActivity
import unnamed.BibleDataListener
import unnamed.FlowAdapter
import com.dorririo.matuan.databinding.FragmentPostLikedBinding
import unnamed.PagedFragment as ListDataSource
import com.dorririo.matuan.ui.widget.anim.AutoPlayItemAnimator as PostItemAnimator
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration

class PostLikedFragment : BasePageFragment(), BibleDataListener<Post>, OnRefreshLoadMoreListener,
    ListDataSource {

    private val viewModel by viewModels<MemberViewModel>()
    private lateinit var binding: FragmentPostLikedBinding

    /**
     * Read from the bundle built by newInstance. When it is missing or not a Long it is null, and
     * no load of any kind is started.
     */
    private val userId: Long? by lazy { arguments?.get("__arguments_data") as? Long }
    /**
     * A null value counts as false, because onViewCreated compares it with true.
     */
    private val loadOnCreate: Boolean? by lazy { arguments?.get("__intent_data") as? Boolean }

    /**
     * Captured in onRefresh and onLoadMore so the result callbacks can end that gesture. It is
     * still null for the first load started in onViewCreated.
     */
    private var refreshLayout: RefreshLayout? = null
    /**
     * Starts true and is then replaced by each hasMore callback from the view model.
     */
    private var canLoadMore = true

    /**
     * Gates every reactivation of auto play, so callbacks that arrive while paused leave it off.
     */
    private var resumed = false
    private var layoutManager: CoverLayoutManager? = null

    private lateinit var flowAdapter: FlowAdapter
    /**
     * The same map instance is passed to the adapter as an extra, so holders share it across
     * setItems and appendItems.
     */
    private val stateMap = hashMapOf<Long, Boolean>()

    /**
     * Built on first use from binding.recycler, so the first access must come after onViewCreated
     * has assigned binding.
     */
    private val autoPlayListener by lazy {
        AutoPlayListener(binding.recycler)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The result of super is discarded. The view inflated here is bound later in
        // onViewCreated.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_post_liked, container, false)
    }

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)
        if (!isVisibleToUser) {
            binding.recycler.removeOnScrollListener(autoPlayListener)
        } else {
            binding.recycler.addOnScrollListener(autoPlayListener)
        }
    }

    override fun onPause() {
        super.onPause()
        // The cast requires the host to be a BaseMamaActivity. While its backPressInterceptor is
        // set, pausing leaves auto play and resumed unchanged.
        if((activity as BaseMamaActivity).backPressInterceptor != null) return
        autoPlayListener.isActive = false
        resumed = false
        binding.recycler.removeOnScrollListener(autoPlayListener)
    }

    override fun onResume() {
        super.onResume()
        if((activity as BaseMamaActivity).backPressInterceptor != null) return
        resumed = true
        // Removing first keeps the listener from being registered twice if onVisibilityChanged
        // already added it.
        binding.recycler.removeOnScrollListener(autoPlayListener)
        binding.recycler.addOnScrollListener(autoPlayListener)
        // Activation is posted so it runs on a later pass of the main thread, not inline during
        // resume.
        binding.recycler.post { autoPlayListener.isActive = true }
    }

    /**
     * A null layout manager, or a holderCount of zero or less, counts as being at the top.
     */
    fun isAtTop() = if (layoutManager == null) true else layoutManager!!.holderCount() <= 0

    fun playIfAtTop() {
        if (resumed && isAtTop()) autoPlayListener.isActive = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentPostLikedBinding.bind(view)
        setupList()

        // Loads only when loadOnCreate is true and userId is set. Otherwise the list stays empty
        // until a refresh.
        if (loadOnCreate == true) {
            userId?.let {
                // A null page source "from" is sent as an empty string.
                viewModel.loadLiked("PostNote", it, { hasMore ->
                    canLoadMore = hasMore
                }, this, getPageSource().from ?: "", getPage())
            }
        }
    }

    companion object {
        /**
         * The Bundle capacity is only a size hint, so both keys are still stored.
         */
        fun newInstance(_userId: Long, loadOnCreate: Boolean): PostLikedFragment {
            return PostLikedFragment().apply {
                arguments = Bundle(1).apply {
                    putLong("__arguments_data", _userId)
                    putBoolean("__intent_data", loadOnCreate)
                }
            }
        }
    }

    fun showEmptyState(empty: Boolean) {
        if (empty) {
            binding.emptyLayout.visibility = View.VISIBLE
            binding.recycler.visibility = View.GONE
        } else {
            binding.emptyLayout.visibility = View.GONE
            binding.recycler.visibility = View.VISIBLE
        }
    }

    fun setupList() {

        // The divider is added only when the drawable resolves.
        ContextCompat.getDrawable(ContextProvider.get(), R.drawable.divider)?.let {
            val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply { setDrawable(it) }
            binding.recycler.addItemDecoration(itemDecoration)
        }


        flowAdapter = FlowAdapter.Builder.with()
            .add(TuanPostViewHolder::class.java)
            .build()
        flowAdapter.putExtra("__key_feed_type", 1)
        flowAdapter.putExtra("__state_map", stateMap)
        flowAdapter.putExtra("__state_hide_more", true)
        flowAdapter.addItemViewBinderCallback(object :
            BaseFlowAdapter.ItemViewBinderCallback<PostViewHolder>() {
            override fun onViewHolderBound(holder: PostViewHolder) {
                super.onViewHolderBound(holder)
                // Each bound holder gets a fresh AdapterLifeHolder tied to this fragment and its
                // stayTimer.
                holder.bindLifeHolder(AdapterLifeHolder(activity, this@PostLikedFragment, stayTimer))
            }
        })
        // Uses the same rule as getPage: "profile-like" when userId matches the signed-in account,
        // otherwise "profile-like-other".
        if (userId != AccountHolder.getUserId()) {
            flowAdapter.putExtra("__post_from", "profile-like-other")
        } else {
            flowAdapter.putExtra("__post_from", "profile-like")
        }
        flowAdapter.putExtra("__post_from_page", getPageSource().from)

        binding.recycler.layoutManager = LinearLayoutManager(context)
        binding.recycler.adapter = flowAdapter
        // Every holder that attaches receives the shared listener, so items can report to the one
        // controller that the fragment toggles.
        flowAdapter.addItemViewBinderCallback(object :
            BaseFlowAdapter.ItemViewBinderCallback<PostViewHolder>() {
            override fun onViewAttached(holder: PostViewHolder) {
                super.onViewAttached(holder)
                holder.setAutoPlayListener(autoPlayListener)
            }
        })
        val itemAnimator = PostItemAnimator()
        // Auto play is switched off and then back on only if the list is at the top. For example,
        // after scrolling so that holderCount is 3, it stays off.
        itemAnimator.setEndCallback {
            run {
                // Restart auto play once the item animations are done
                if (this@PostLikedFragment.resumed) {
                    autoPlayListener.isActive = false
                    playIfAtTop()
                }
            }
        }
        binding.recycler.itemAnimator = itemAnimator
    }

    override fun onError(throwable: Throwable) {
        Mama.finishRefreshOrLoad(refreshLayout)
        ToastUtils.show(throwable.message)
        // When items are already shown, an error only shows a toast and keeps the list.
        if (!flowAdapter.isEmpty) return
        val self = AccountHolder.getUserId() == userId
        // With nothing shown, an error switches to the empty layout.
        flowAdapter.clearItems()
        showEmptyState(true)
        // The message depends on whether the list belongs to the signed-in user.
        binding.stateView.showError(if (self) "妳还未点亮任何动态哦~" else "这个团子还没有点亮动态哦~", throwable)
    }

    override fun onDataLoaded(list: List<Post>, append: Boolean) {
        Mama.finishRefreshOrLoad(refreshLayout)
        // Appending never changes the empty state. Replacing it does: a refresh that returns 0
        // posts shows the empty layout.
        if (append) flowAdapter.appendItems(list) else {
            showEmptyState(list.isEmpty())
            flowAdapter.setItems(list)
        }
        binding.recycler.post {
            if (this@PostLikedFragment.resumed) {
                autoPlayListener.isActive = true
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        this.refreshLayout = refreshLayout

        // Auto play is paused while the refresh runs. onDataLoaded turns it back on if the
        // fragment is still resumed.
        if (resumed) autoPlayListener.isActive = false

        userId?.let {
            viewModel.loadLiked("PostNote", it, { hasMore ->
                canLoadMore = hasMore
                // hasMore also turns the load-more footer on or off.
                refreshLayout.setEnableLoadMore(canLoadMore)
            }, this, getPageSource().from ?: "", getPage())
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        this.refreshLayout = refreshLayout
        userId?.let {
            viewModel.loadMoreLiked("PostNote", it, { hasMore ->
                canLoadMore = hasMore
                refreshLayout.setEnableLoadMore(canLoadMore)
            }, this, getPageSource().from ?: "", getPage())
        }
    }

    /**
     * Reports from the adapter, so it is only valid after setupList has assigned flowAdapter.
     */
    override fun isEmpty() = flowAdapter.isEmpty

    override fun canLoadMore(): Boolean = canLoadMore
    override fun getPage(): String {
        return if (userId != AccountHolder.getUserId())  "profile-like-other" else "profile-like"
    }

}
