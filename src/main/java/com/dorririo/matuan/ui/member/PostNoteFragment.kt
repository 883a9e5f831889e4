/*
 * Shows one member's posts in a paged list with pull-to-refresh and load-more, with a count header
 * before the posts and an empty or error view when there is nothing to show. Refresh and load-more
 * pass the member id to MemberViewModel, which answers through onDataLoaded and onError and
 * through lambdas that set hasMore and offset. The offset field holds the header value, and an
 * adapter observer lowers it when rows are removed. One AutoPlayListener is switched on and off by
 * resume, pause, visibility, first layout, item animations and data loads, mostly gated by
 * isResumed.
 */
package com.dorririo.matuan.ui.member

import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.member.holder.NoteCountHolder
import com.dorririo.matuan.ui.tabs.holder.PostViewHolder as PostProfileViewHolder
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.tabs.holder.PostViewHolder
import com.dorririo.matuan.util.extend.CoverLayoutManager
import unnamed.AutoPlayListener
import unnamed.BaseFlowAdapter
import unnamed.BaseMamaActivity
import unnamed.BasePageFragment
import unnamed.BibleDataListener
import unnamed.DataChunk
import unnamed.FlowAdapter
import com.dorririo.matuan.ui.tabs.event.FlowObserver
import com.dorririo.matuan.databinding.FragmentPostNoteBinding
import unnamed.LayoutAdapter
import androidx.lifecycle.Observer
import com.dorririo.matuan.ui.widget.anim.AutoPlayItemAnimator
import unnamed.Logger
import unnamed.AccountHolder
import unnamed.PagedFragment as PagedSource
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils

class PostNoteFragment : BasePageFragment(), BibleDataListener<Post>, OnRefreshLoadMoreListener, PagedSource {
    companion object {
        /**
         * JvmField exposes the factory as a plain static field to Java callers.
         */
        @JvmField
        val FACTORY = ArgsFactory()
    }

    private lateinit var binding: FragmentPostNoteBinding
    private lateinit var flowAdapter: FlowAdapter
    private var refreshLayout: RefreshLayout? = null
    /**
     * Scoped to the host context as ViewModelStoreOwner, so every fragment using the same owner
     * gets the same MemberViewModel; lazy, so it must first be read after attach.
     */
    private val viewModel by lazy { ViewModelProvider(context as ViewModelStoreOwner).get(MemberViewModel::class.java) }
    /**
     * Set by the refresh callback, placed as item 0 on a full load, and lowered once per removal
     * event.
     */
    private var offset = 0
    /**
     * Async callbacks check this before turning auto-play on, so posted work after pause does
     * nothing.
     */
    private var isResumed = false
    /**
     * Lazy because binding is lateinit and only set in onViewCreated; reading it earlier throws.
     */
    private val autoPlayHelper by lazy { AutoPlayListener(binding.recycler) }
    private var coverLayoutManager: CoverLayoutManager? = null

    private lateinit var flowObserver: FlowObserver
    private val stateMap = HashMap<Long, Boolean>()

    /**
     * Both values come from the keys written by ArgsFactory; a missing or non-Long id leaves
     * memberId null, and then refresh and load-more do nothing.
     */
    private val memberId: Long?
            by lazy { arguments?.get("__arguments_data") as? Long }
    private val fromSource: String?
            by lazy { arguments?.get("__intent_from") as? String }

    /**
     * Keeps the layout so onDataLoaded and onError can finish its spinner; the lambda stores
     * hasMore and turns load-more off when it is false.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        this.refreshLayout = refreshLayout
        memberId?.let { userId ->
            viewModel.loadMorePost(
                    "PostNote", userId, { hasMore = it; refreshLayout.setEnableLoadMore(it) }, this, getPageSource().from
                    ?: "other", getPage()
            )
        }
    }

    private var hasMore = true

    /**
     * Only attaches or detaches the scroll listener; the listener's active state is left
     * unchanged.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (!visible) {
            binding.recycler.removeOnScrollListener(autoPlayHelper)
        } else {
            binding.recycler.addOnScrollListener(autoPlayHelper)
        }
    }

    /**
     * True when holderCount is zero or less, and also when coverLayoutManager is null.
     */
    private fun isListAtTop() = coverLayoutManager?.run { holderCount() }?.let { it <= 0 } ?: true

    private fun tryStartAutoPlay() {
        if (isResumed && isListAtTop()) {
            autoPlayHelper.setActive(true)
        }
    }

    override fun onError(throwable: Throwable) {
        Mama.finishRefreshOrLoad(refreshLayout)
        val member = viewModel.currentMember
        // No toast is shown when a current member exists and its status equals 1.
        if (member == null || member.status != 1) {
            ToastUtils.showError(throwable)
        }
        // When posts are already shown, for example after a failed load-more, they stay in place.
        if (!flowAdapter.isEmpty()) return
        val current = AccountHolder.getUserId()
        val isMine = memberId != null && current == memberId
        // After an error with nothing shown, the list is emptied and the empty view shows the
        // error with the own-profile or other-profile text.
        flowAdapter.clearItems()
        showEmptyState(true)
        binding.emptyLayout.isNestedScrollingEnabled = false
        binding.emptyView.showError(
                if (isMine) context?.getString(R.string.empty_profile_member) else context?.getString(
                        R.string.empty_profile_other
                ), throwable
        )
    }

    /**
     * Append only adds rows; a full load rebuilds the list with the header in front.
     */
    override fun onDataLoaded(list: List<Post>, append: Boolean) {
        Mama.finishRefreshOrLoad(refreshLayout)
        if (append) {
            flowAdapter.appendItems(list)
        } else {
            // The check uses the loaded list, not the built one, so a header with no posts still
            // counts as empty.
            showEmptyState(list.isEmpty())
            binding.emptyLayout.isNestedScrollingEnabled = list.isNotEmpty()
            // The first item is the note count shown by NoteCountHolder
            flowAdapter.setItems(ArrayList<Any>().apply {
                // With offset 12 and three posts the items become [12, p1, p2, p3].
                add(offset)
                addAll(list)
            })
        }
        // Posting waits until the recycler has laid out the new rows before auto-play starts.
        binding.recycler.post { if (isResumed) autoPlayHelper.setActive(true) }
    }

    /**
     * Swaps the empty views against the recycler and passes the same flag to the host's callback.
     */
    private fun showEmptyState(show: Boolean) {
        if (show) {
            binding.emptyView.visibility = View.VISIBLE
            binding.emptyLayout.visibility = View.VISIBLE
            binding.recycler.visibility = View.GONE
            emptyCallback(true)
        } else {
            binding.emptyView.visibility = View.GONE
            binding.emptyLayout.visibility = View.GONE
            binding.recycler.visibility = View.VISIBLE
            emptyCallback(false)
        }
    }

    /**
     * Reset to a no-op in onDestroy so the host's lambda is not kept afterwards.
     */
    private var emptyCallback: (Boolean) -> Unit = {}

    fun setEmptyCallback(call: (Boolean) -> Unit) {
        this.emptyCallback = call
    }

    private fun setupAdapter() {
        flowAdapter = FlowAdapter.Builder.with()
                .add(NoteCountHolder::class.java)
                .add(PostProfileViewHolder::class.java)
                .build()
        flowAdapter.putExtra("__state_map",stateMap)
        flowAdapter.putExtra("__state_hide_more", true)
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<PostProfileViewHolder>() {
            override fun onViewHolderCreated(holder: PostProfileViewHolder) {
                super.onViewHolderCreated(holder)
                holder.bindLifeHolder(
                        AdapterLifeHolder(activity, this@PostNoteFragment, stayTimer))
            }
        })
        val id = memberId
        val mine = AccountHolder.getUserId()
        // A null id counts as another member's profile; only the own profile gets the "my" state
        // tag.
        if (id == null || id != mine) {
            flowAdapter.putExtra("__post_from","profile-post-other")
        } else {
            flowAdapter.putExtra("__state_from", "my")
            flowAdapter.putExtra("__post_from", "profile-post")
        }
        flowAdapter.putExtra("__post_from_page", getPageSource().from)
        binding.recycler.layoutManager = LinearLayoutManager(context)
        binding.recycler.adapter = flowAdapter
        // Every removal either shows the empty state or lowers the header count by one. With items
        // [5, a, b], removing a gives offset 4 and header 4; when only the Int header is left, the
        // empty view is shown instead.
        flowAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(itemPosition: Int, itemCount: Int) {
                super.onItemRangeRemoved(itemPosition, itemCount)
                if (flowAdapter.itemCount == 1 && flowAdapter.items[0] is Int) {
                    showEmptyState(true)
                } else {
                    offset--
                    if (flowAdapter.items[0] is Int) flowAdapter.updateItem(0, offset)
                }
            }
        })
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<PostViewHolder>() {
            override fun onViewHolderBound(holder: PostViewHolder) {
                super.onViewHolderBound(holder)
                holder.setAutoPlayListener(autoPlayHelper)
            }
        })
        // One-shot listener: it removes itself once the recycler has a first child, then starts
        // auto-play if resumed.
        binding.recycler.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                    v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                    oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                if (binding.recycler.getChildAt(0) != null) {
                    Logger.d("autoplay", "recycler OnLayoutChange ${binding.recycler.getChildAt(0)}")
                    binding.recycler.removeOnLayoutChangeListener(this)
                    if (isResumed) {
                        autoPlayHelper.setActive(true)
                    }
                }
            }
        })
        // When an item animation ends, auto-play is reset and restarted only if the list is at the
        // top.
        binding.recycler.itemAnimator =
                AutoPlayItemAnimator().also {
                    it.setEndCallback {
                            if (isResumed) {
                                autoPlayHelper.setActive(false)
                                tryStartAutoPlay()
                            }
                    }
                }
        // Observed with the view's lifecycle owner, so updates stop when the view is destroyed.
        flowObserver = FlowObserver(flowAdapter.items)
        flowObserver.observe(viewLifecycleOwner, object : Observer<DataChunk> {
            override fun onChanged(chunk: DataChunk) {
                // 2 removes items, 4 refreshes an existing one
                when (chunk.startOffset) {
                    2 -> {
                        val data = chunk.data
                        if (data is List<*>) {
                            flowAdapter.removeItems(data)
                        } else {
                            flowAdapter.removeItem(data)
                        }
                        // After a consumed removal the list scrolls to the chunk's endOffset.
                        if (chunk.consumed) Mama.scrollToPosition(binding.recycler, chunk.endOffset)
                    }
                    4 -> {
                        flowAdapter.updateItem(binding.recycler, chunk.data)
                    }
                }
            }
        })
    }

    override fun isEmpty() = flowAdapter.isEmpty()

    override fun canLoadMore() = hasMore

    /**
     * Same own-profile test as setupAdapter, so the page name matches the adapter's "__post_from"
     * extra.
     */
    override fun getPage() = if (memberId == null || memberId != AccountHolder.getUserId()) "profile-post-other" else "profile-post"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_post_note, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        emptyCallback = {}
    }

    /**
     * The host must be a BaseMamaActivity; when it has a back-press interceptor, pause returns
     * early and leaves auto-play and isResumed unchanged.
     */
    override fun onPause() {
        super.onPause()
        (activity as BaseMamaActivity).backPressInterceptor?.let {
            return
        }
        autoPlayHelper.setActive(false)
        binding.recycler.removeOnScrollListener(autoPlayHelper)
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseMamaActivity).backPressInterceptor?.let {
            return
        }
        // Removing first keeps the scroll listener from being registered twice across resumes.
        binding.recycler.removeOnScrollListener(autoPlayHelper)
        binding.recycler.addOnScrollListener(autoPlayHelper)
        binding.recycler.post {
            autoPlayHelper.setActive(true)
        }
        // Set after the post is queued; the posted activation runs later on the main thread
        // whatever the flag is then.
        isResumed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentPostNoteBinding.bind(view)
        setupAdapter()
        val e = binding.emptyView.layoutParams as FrameLayout.LayoutParams
        val id = memberId
        val mine = AccountHolder.getUserId()
        // The 160dp margin is used for other members and whenever the fragment was not opened with
        // "my"; otherwise the height comes from LayoutAdapter.
        if (id == null || id != mine || fromSource != "my") {
            e.topMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 160f, Resources.getSystem().displayMetrics
            ).toInt()
        } else {
            e.topMargin = LayoutAdapter.instance.adaptHeight(150, 70)
        }
        binding.emptyView.layoutParams = e
        val current = AccountHolder.getUserId()
        val isMine = memberId != null && current == memberId
        val str = if (isMine) context?.getString(R.string.empty_profile_member) else context?.getString(
                R.string.empty_profile_other
        )
        // The title is only set while a context is available.
        if (str != null) binding.emptyView.setTitle(str)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        this.refreshLayout = refreshLayout
        // Auto-play is paused during reload; onDataLoaded turns it back on once new data arrives.
        if (isResumed) autoPlayHelper.setActive(false)
        memberId?.let {
            viewModel.loadPost(
                    "PostNote", it, { hasMore, offset ->
                this.offset = offset
                this.hasMore = hasMore
                refreshLayout.setEnableLoadMore(hasMore)
            }, this, getPageSource().from ?: "other", getPage()
            )
        }
    }

    class ArgsFactory {
        /**
         * Writes the two argument keys that memberId and fromSource read back lazily.
         */
        fun newInstance(userId: Long, from: String): PostNoteFragment {
            return PostNoteFragment().apply {
                arguments = Bundle(1).apply {
                    putLong("__arguments_data", userId)
                    putString("__intent_from", from)
                }
            }
        }
    }
}
