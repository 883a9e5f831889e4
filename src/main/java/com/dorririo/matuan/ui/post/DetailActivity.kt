/*
 * Shows one post and its reviews in a single RecyclerView by joining three FlowAdapters in a
 * ConcatAdapter: the post rows, then the warm reviews and the review-list header, then the paged
 * regular reviews. onCreate builds the adapters, listeners and input controller and then calls
 * onRefresh, which loads the post detail through PostViewModel and fills all three adapters;
 * onLoadMore pages further reviews through ReviewViewModel using the stored cursor. Review changes
 * arrive as ReviewEntry values through PostReviewLiveData and are applied to both review lists,
 * the post's review count and any open ReviewDetailSheet. EventBus registration is tied to
 * onResume and onPause, and the time spent on the page is reported when it leaves the foreground
 * or stops.
 */
package com.dorririo.matuan.ui.post

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.observe
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvevio.network.ClientErrorException
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.setMemberName
import com.dorririo.matuan.getRelationLabel
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.PostContent
import com.dorririo.matuan.api.entity.PostDetail
import com.dorririo.matuan.api.entity.Review
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.message.entity.PushJumpData
import com.dorririo.matuan.ui.post.detail.DetailBombContentHolder
import com.dorririo.matuan.ui.post.detail.DetailContentHolder
import com.dorririo.matuan.ui.post.detail.DetailHeaderHolder
import com.dorririo.matuan.ui.post.detail.DetailImageHolder
import com.dorririo.matuan.ui.post.detail.DetailTailHolder
import com.dorririo.matuan.ui.post.entity.ReviewCreateResult
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.post.model.PostViewModel
import com.dorririo.matuan.ui.post.model.ReviewViewModel
import com.dorririo.matuan.ui.post.review.ReviewEmptyHolder
import com.dorririo.matuan.ui.post.review.ReviewHeaderHolder
import com.dorririo.matuan.ui.post.review.ReviewInputController
import com.dorririo.matuan.ui.post.review.ReviewViewHolder
import com.dorririo.matuan.ui.post.review.WarmReviewHeaderHolder
import com.dorririo.matuan.ui.post.review.detail.ReviewDetailSheet
import com.dorririo.matuan.upload.LocalMedia
import com.dorririo.matuan.util.launchMemberActivity
import com.dorririo.matuan.util.extend.CoverLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.dorririo.matuan.databinding.ActivityDetailBinding
import com.dorririo.matuan.ui.media.video.widget.AutoPlayScrollListener
import unnamed.ImageLoader
import unnamed.BaseActivity
import unnamed.BaseFlowAdapter
import unnamed.PostCopyDialog
import unnamed.CoverLayoutHost
import unnamed.XlogHelper
import unnamed.AccountHolder
import unnamed.PostDetailCallback
import unnamed.PostReviewLiveData
import unnamed.ConfirmDialog
import unnamed.DialogClickListener
import unnamed.BaseDialog
import unnamed.ReportDialog
import unnamed.PostDeleteEvent
import android.content.DialogInterface
import unnamed.PushShowRecord
import unnamed.GenderVerifyHelper
import com.dorririo.matuan.ui.verify.FaceVerifyActivity
import unnamed.FlowAdapter
import unnamed.ReviewCallback
import unnamed.LoadingDialog
import unnamed.Logger
import unnamed.ThreadUtils
import unnamed.AnalyticUtils
import unnamed.PagedResult
import unnamed.DetailImage
import unnamed.PostDetailLoginEvent
import unnamed.DetailHeader
import unnamed.PostShareHelper
import unnamed.PostReporter
import unnamed.IAnalyticRootPage
import unnamed.DetailTail
import unnamed.PostEntry
import unnamed.LoginAction as ResultLauncher
import unnamed.EmptyReviewItem
import unnamed.ReviewEntry
import unnamed.ReviewHeaderItem
import unnamed.ReviewUpdateType
import unnamed.ScrollStateObserver
import unnamed.ReviewSheetView
import unnamed.SoftInputMonitor
import unnamed.ToastUtils
import unnamed.WarmReviewHeaderItem
import androidx.fragment.app.FragmentActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * The activity is its own refresh and load-more listener, so pulling binding.refreshLayout calls
 * onRefresh and onLoadMore directly. As an IAnalyticRootPage it is bound as the root page of every
 * ReviewDetailSheet opened here.
 */
class DetailActivity : BaseActivity(), OnRefreshLoadMoreListener, IAnalyticRootPage {
    lateinit var binding: ActivityDetailBinding
    /**
     * Intent extras are read lazily on first access, and a value of the wrong type becomes null
     * through the safe cast instead of throwing. intentPost seeds post in onCreate; if it is null,
     * onRefresh finishes at once and nothing loads.
     */
    private val intentPost: Post? by lazy { intent?.extras?.get("__intent_data") as? Post }
    /**
     * Copied into both pushJumpData and initialPushJump in onCreate; pushJumpData is consumed by
     * the first successful load.
     */
    private val intentPushJump: PushJumpData? by lazy { intent?.extras?.get("__intent_extra") as? PushJumpData }
    private val intentSection: String? by lazy { intent?.extras?.get("__intent_section") as? String }
    /**
     * Compared with "other_bible" and "rec_bible" in onPause and onPostDeleted to decide whether
     * the bible store is updated, and handed to the review holders as an extra.
     */
    private val intentExtraPost: String? by lazy { intent?.extras?.get("__intent_extra_post") as? String }
    private val postViewModel: PostViewModel by viewModels()
    private val reviewViewModel: ReviewViewModel by viewModels()
    private val memberViewModel: MemberViewModel by viewModels()
    /**
     * Its layoutManager counts the covers shown over the page; onCreate observes that count to
     * stop or resume video auto play.
     */
    private val coverLayoutViewModel: CoverLayoutHost by viewModels()
    /**
     * Lazy because binding.recycler exists only after onCreate has inflated the binding.
     */
    val autoPlayListener: AutoPlayScrollListener by lazy {
        AutoPlayScrollListener(binding.recycler)
    }
    /**
     * Hides the guide and its overlay layout as soon as a scroll starts. When scrolling settles,
     * the guide check runs again over every visible row.
     */
    private val autoPlayScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkGuideVisibility(true)
            } else {
                hideGuide()
                binding.guideLayout.visibility = View.GONE
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }

    }
    /**
     * One map object is passed to all three adapters as "__state_map", so holders in every section
     * read and write the same per-id flags.
     */
    private val stateMap = HashMap<Long, Boolean>()

    // Shows the author in the title bar once the post header has scrolled away.
    private val scrollObserver: ScrollStateObserver = ScrollStateObserver scroll@{
        // The cast relies on the LinearLayoutManager that onCreate sets before any scroll can
        // happen.
        val layoutManager = binding.recycler.layoutManager as LinearLayoutManager
        val firstPos = layoutManager.findFirstVisibleItemPosition()
        // firstPos > 0 means the header row is already off screen, so control falls through and
        // shows the author. At position 0 the author shows only once the header's top is more than
        // 47dp above the list top; at density 3 that means top below -141px. A negative position,
        // as with an empty list, hides everything.
        when {
            firstPos > 0 -> {

            }
            firstPos == 0 -> {
                // The non-null assertion throws if position 0 is reported visible but its view
                // cannot be found.
                val top = layoutManager.findViewByPosition(0)?.top!!
                val yTargetPos = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    47f,
                    Resources.getSystem().displayMetrics
                ).toInt()
                if (top < -yTargetPos) {
                } else {
                    binding.avatar.visibility = View.INVISIBLE
                    binding.name.visibility = View.INVISIBLE
                    binding.follow.visibility = View.INVISIBLE
                    return@scroll
                }
            }
            else -> {
                binding.avatar.visibility = View.INVISIBLE
                binding.name.visibility = View.INVISIBLE
                binding.follow.visibility = View.INVISIBLE
                return@scroll
            }
        }
        binding.avatar.visibility = View.VISIBLE
        binding.name.visibility = View.VISIBLE
        // Follow stays hidden for anonymous posts, for the viewer's own post, and whenever the
        // member is followed. It also stays hidden when the member is missing, because a null
        // member makes isFollowed() != false true.
        if ((post?.anonymous ?: 0) == 1
            || (post?.mid == AccountHolder.getUserId()) || post?.member?.isFollowed() != false
        ) {
            binding.follow.visibility = View.INVISIBLE
        } else {
            binding.follow.visibility = View.VISIBLE
        }
    }
    /**
     * Works together with reportStay. Going to the background reports the stay and zeroes
     * enterTime, and coming back restarts the clock.
     */
    private val exposureListener = object : BaseActivity.ForegroundListener {
        override fun onForegroundChanged(visible: Boolean) {
            if (!visible) {
                reportStay()
            } else {
                enterTime = System.currentTimeMillis()
            }

        }
    }

    var reviewSheet: ReviewDetailSheet? = null
    /**
     * Adds a new top-level review from this screen. The EmptyReviewItem placeholder is removed
     * first so the review does not appear next to a "no reviews" row. The input is then hidden,
     * the post's review count goes up by one and the tail row is rebound to show it.
     */
    fun insertReviewAtTop(review: Review?) {
        review ?: return
        if (reviewAdapter.itemCount == 1 && reviewAdapter.items[0] is EmptyReviewItem) {
            reviewAdapter.clearItems()
        }
        reviewAdapter.insertItem(0, review)
        reviewInputController.hide()
        post?.apply {
            reviews = reviews + 1
            refreshPostTail()
        }
        updateReviewCount(1, true)
    }
    /**
     * 1 while content is shown and 2 after the post was not found; the soft-input listener keeps
     * the default input gone in mode 2.
     */
    private var pageMode = 1
    private var post: Post? = null

    /**
     * The last review page received. Its cursor feeds onLoadMore, and hasMore == 0 stops further
     * loading.
     */
    private var reviewPage: PagedResult<Review>? = null
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadReviews(reviewPage?.cursor, refreshLayout)
    }

    /**
     * Handles replies only. The parent is looked up by prid in both the regular and the warm list,
     * because the same review can appear in both. Each parent keeps a preview of at most two
     * replies: with two already there, the oldest at index 0 is dropped before the new one is
     * added, so [a, b] plus c becomes [b, c]. subReviewCount always goes up by one.
     */
    fun addSubReview(review: Review?) {
        review ?: return
        if (!review.hasParentReview()) return
        val p1 = findReviewPosition(review.prid)
        (reviewAdapter.getItem(p1) as? Review)?.let {
            it.subReviewCount = it.subReviewCount + 1
            if (it.subReview == null) it.subReview = ArrayList()
            it.subReview?.let { replies ->
                if (replies.size > 0) {
                    if (replies.size > 1) replies.removeAt(0)
                }
                replies.add(review)
            }
            reviewAdapter.notifyItemChanged(p1)
        }

        val p2 = findWarmReviewPosition(review.prid)
        (reviewWarmAdapter.getItem(p2) as? Review)?.let {
            it.subReviewCount = it.subReviewCount + 1
            if (it.subReview == null) it.subReview = ArrayList()
            it.subReview?.let { replies ->
                if (replies.size > 0) {
                    if (replies.size > 1) replies.removeAt(0)
                }
                replies.add(review)
            }
            reviewWarmAdapter.notifyItemChanged(p2)
        }
    }

    /**
     * Handles top-level reviews only; replies go through removeReviewFromSheet instead. Any open
     * sheet is closed first. The review and all its replies are taken off the post count, so a
     * review with 3 replies lowers reviews by 4, and the same review is also removed from the warm
     * list.
     */
    fun deleteReview(review: Review, reviewEvent: ReviewEntry, pos: Int = -1) {
        if (review.hasParentReview()) {
            return
        }
        reviewSheet?.dismiss()

        val p1 = findReviewPosition(review.id)
        reviewAdapter.removeItem(p1)
        // Puts the placeholder back if that removal emptied the regular list.
        refreshReviewList()

        val reviewCount = 1 + review.subReviewCount
        updateReviewCount(reviewCount, false)
        post?.apply {
            this.reviews = this.reviews - reviewCount
            refreshPostTail()
        }

        val p2 = findWarmReviewPosition(review.id)
        (reviewWarmAdapter.getItem(p2) as? Review)?.let {
            reviewWarmAdapter.removeItem(p2)
        }
        // The warm list is ordered [WarmReviewHeaderItem, warm reviews..., ReviewHeaderItem]. Once
        // no Review is left there, only the first header is removed and the ReviewHeaderItem
        // stays. If there was never a warm section, items[0] is already the ReviewHeaderItem and
        // nothing is removed.
        if (isWarmReviewEmpty() && reviewWarmAdapter.items[0] is WarmReviewHeaderItem) {
            reviewWarmAdapter.removeItem(0)
        }
    }

    /**
     * For replies only the open sheet changes; it drops the item using the event's total.
     */
    fun removeReviewFromSheet(review: Review, reviewEvent: ReviewEntry) {
        if (!review.hasParentReview()) {
            return
        }
        reviewSheet.apply {
            this?.removeReviewItem(reviewEvent.total)
        }
    }

    private var firstVisibleItem = 0
    private var lastVisibleItem = 0
    private var enterTime = 0L
    private var pushJumpData: PushJumpData? = null
    private var initialPushJump: PushJumpData? = null
    private var postLikeHandled = false
    private var coverLayoutManager: CoverLayoutManager? = null


    /**
     * The target is the first row after the post rows, which is the first warm row. With
     * isAllReviewTop true the target is the last warm row, the ReviewHeaderItem. For example, with
     * 5 post rows and 4 warm rows, false gives 5 and true gives 8.
     */
    fun scrollReviewAreaToTop(isAllReviewTop: Boolean = false) {
        val position = if (isAllReviewTop) {
            postAdapter.itemCount + reviewWarmAdapter.itemCount - 1
        } else {
            postAdapter.itemCount
        }
        val layoutManager = binding.recycler.layoutManager
        // When the target is below the first visible row and inside the list, the list scrolls the
        // target to the top. If the last row is already visible no further scroll is possible, so
        // the review input opens instead. When the target is at or above the first visible row,
        // the input opens directly.
        if (layoutManager is LinearLayoutManager
            && position > firstVisibleItem
            && position < mergeAdapter.itemCount
        ) {
            if (mergeAdapter.itemCount - 1 <= lastVisibleItem) {
                val fromSource = getPageName()
                try {
                    // A logged-in member with isreg == 1 gets the keyboard at once. A logged-in
                    // member without it is sent to ProfileActivityNew, and a logged-out user is
                    // sent to LoginActivity. In both of those cases the block passed to
                    // ResultLauncher then calls showReviewInputKeyBoard.
                    if (AuthManager.isLoggedIn()) {
                        // a completed profile is needed before writing a review
                        try {
                            val member = AccountHolder.getMember()
                            if (member != null && member.isreg == 1) {
                                showReviewInputKeyBoard()
                            } else {
                                val activity = Mama.getActivityFromContext(this)
                                if (activity is FragmentActivity) {
                                    ResultLauncher(activity, Intent(this, ProfileActivityNew::class.java)) {
                                        showReviewInputKeyBoard()
                                    }.launch { }
                                }
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            XlogHelper.logError("tryActionWithProfileMember", e)
                        }
                    } else {
                        val activity = Mama.getActivityFromContext(this)
                        if (activity is FragmentActivity) {
                            // The login screen is told the source is "comment", and this page's
                            // name is added as the page source.
                            val intent = Intent(this, LoginActivity::class.java).putExtra("from", "")
                                .putExtra("source", "comment")
                            AnalyticUtils.addPageSource(intent, null, fromSource)
                            ResultLauncher(activity, intent) {
                                showReviewInputKeyBoard()
                            }.launch { }
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    XlogHelper.logError("tryActionWithLogin", e)
                }
            } else {
                layoutManager.scrollToPositionWithOffset(position, 0)
            }
        } else {
            // The same login and profile gating as above, used when no scroll to the review area
            // is possible or needed.
            val fromSource = getPageName()
            try {
                if (AuthManager.isLoggedIn()) {
                    // a completed profile is needed before writing a review
                    try {
                        val member = AccountHolder.getMember()
                        if (member != null && member.isreg == 1) {
                            showReviewInputKeyBoard()
                        } else {
                            val activity = Mama.getActivityFromContext(this)
                            if (activity is FragmentActivity) {
                                ResultLauncher(activity, Intent(this, ProfileActivityNew::class.java)) {
                                    showReviewInputKeyBoard()
                                }.launch { }
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        XlogHelper.logError("tryActionWithProfileMember", e)
                    }
                } else {
                    val activity = Mama.getActivityFromContext(this)
                    if (activity is FragmentActivity) {
                        val intent = Intent(this, LoginActivity::class.java).putExtra("from", "")
                            .putExtra("source", "comment")
                        AnalyticUtils.addPageSource(intent, null, fromSource)
                        ResultLauncher(activity, intent) {
                            showReviewInputKeyBoard()
                        }.launch { }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                XlogHelper.logError("tryActionWithLogin", e)
            }
        }
    }

    /**
     * Once set, onPause stops posting the PostEntry event for this post.
     */
    fun markPostLikeHandled() {
        postLikeHandled = true
    }

    /**
     * Only hides the guide view; callers hide guideLayout themselves when they need to.
     */
    fun hideGuide() {
        if (binding.guideView.visibility == View.VISIBLE) {
            binding.guideView.visibility = View.GONE;
        }
    }

    /**
     * Clears the preference flag first, so checkGuideVisibility never shows the guide again. The
     * top margin is y - guide height + 27dp; for y = 900, a guide height of 120 and density 3,
     * that gives 900 - 120 + 81 = 861.
     */
    fun showGuideAt(height: Int) {
        Mama.getPreferences(MamaSharedPreferences.Usage.name)
            .edit().putBoolean("__key_show_review_light_guide", false).apply()
        val params = binding.guideView.layoutParams as FrameLayout.LayoutParams
        params.topMargin =
            height - binding.guideView.height + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                27f, Resources.getSystem().displayMetrics
            ).toInt()
        binding.guideView.visibility = View.VISIBLE
        binding.guideView.layoutParams = params
    }

    /**
     * Keeps at least the placeholder row in the regular list, so the section never shows as blank.
     */
    fun refreshReviewList() {
        if (reviewAdapter.isEmpty()) {
            reviewAdapter.setItems(arrayListOf(EmptyReviewItem()))
        }
    }

    /**
     * With scanAllVisible false, used after a load, only the last visible holder is checked. With scanAllVisible true, used
     * when scrolling goes idle, every visible item is scanned. Work is posted to the list so it
     * runs after layout.
     */
    fun checkGuideVisibility(scanAllVisible: Boolean = false) {
        // Nothing happens once showGuideAt has stored false; the flag defaults to true.
        if (Mama.getPreferences(MamaSharedPreferences.Usage.name)
                .getBoolean("__key_show_review_light_guide", true)
        ) {
            // Posting to the list lets the positions and rects be read after the pending layout.
            binding.recycler.post {
                val layoutManager = binding.recycler.layoutManager as LinearLayoutManager
                if (!scanAllVisible) {
                    // Only the last visible row is looked at. It has to be a non-pending
                    // ReviewViewHolder with more than 25dp showing. The guide is then anchored to
                    // the row at the post count plus the warm count, which is the first regular
                    // review: with 5 and 4 rows that is position 9. If that row is not laid out,
                    // no guide is shown.
                    val lastView = binding.recycler.findViewHolderForAdapterPosition(layoutManager.findLastVisibleItemPosition())
                    if (lastView != null) {
                        val rect = Rect()
                        lastView.itemView.getLocalVisibleRect(rect)
                        val minVisibleHeight = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            25f, Resources.getSystem().displayMetrics
                        ).toInt()
                        val constraintVisible: Boolean = (rect.bottom - rect.top) > minVisibleHeight
                        var aimIndex = if (lastView is ReviewViewHolder)
                            // Warm reviews are marked pending in onRefresh, so they never count
                            // here.
                            if (!lastView.data.pending && constraintVisible)
                                postAdapter.itemCount + reviewWarmAdapter.itemCount
                            else -1
                        else -1
                        // Rejects the -1 that stands for "not a qualifying review".
                        if (aimIndex > 0) {
                            val location = IntArray(2)
                            binding.recycler.findViewHolderForAdapterPosition(aimIndex)?.itemView?.apply {
                                getLocationOnScreen(location)
                                showGuideAt(location[1])
                            }
                        }
                    }
                    return@post
                }
                val fPos = layoutManager.findFirstCompletelyVisibleItemPosition()
                val lPos = layoutManager.findLastVisibleItemPosition()
                if (fPos > lPos) return@post
                // The loop stops at the first non-pending review that is below the guide's height
                // on screen and shows more than 25dp. The guide therefore attaches to the highest
                // such review.
                for (pos in fPos..lPos) {
                    val viewHolder = binding.recycler.findViewHolderForAdapterPosition(pos)
                    if (viewHolder is ReviewViewHolder) {
                        if (!viewHolder.data.pending) {
                            val itemView = viewHolder.itemView
                            val location = IntArray(2)
                            itemView.getLocationOnScreen(location)
                            if (location[1] > binding.guideView.height) {
                                val rect = Rect()
                                viewHolder.itemView.getLocalVisibleRect(rect)
                                val minVisibleHeight = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    25f, Resources.getSystem().displayMetrics
                                ).toInt()
                                val constraintVisible: Boolean = (rect.bottom - rect.top) > minVisibleHeight
                                Logger.d(
                                    "visible_rect",
                                    "=$constraintVisible"
                                )
                                if (constraintVisible) {
                                    showGuideAt(location[1])
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the title bar for the post's author. The follow button starts invisible, and
     * scrollObserver decides when to show it. Both the follow button and the avatar open the
     * member page and pass the post's anonymous flag.
     */
    fun setupMemberTitle(member: Member) {
        ImageLoader.loadAvatar(binding.avatar, member)
        binding.follow.visibility = View.INVISIBLE
        updateFollowState(member)
        binding.follow.setOnClickListener {
            launchMemberActivity(
                this,
                member,
                post?.anonymous ?: 0,
                getPageName()
            )
        }
        listOf(binding.avatar).forEach { iv ->
            iv.setOnClickListener {
                launchMemberActivity(
                    this,
                    member,
                    post?.anonymous ?: 0,
                    getPageName()
                )
            }
        }
    }

    /**
     * The three lambdas handed to the menu are, in order, delete, report and collect.
     */
    fun shareBottom(context: Context, post: Post) {
        PostShareHelper.showPostMenu(
            context, post,
            {
                // Delete asks for confirmation. On success it updates the bible store, posts a
                // PostDeleteEvent for other screens and closes this one.
                BaseDialog.show(binding.more) {
                    postViewModel.postDelete(post.id, {
                        onPostDeleted()
                        EventBus.getDefault().post(PostDeleteEvent(post.id))
                        finish()
                    }, { ToastUtils.showError(it) })
                }
            },
            {
                ReportDialog.show(binding.more) { reason ->
                    postViewModel.postReport(post.id, reason, { ToastUtils.show("举报成功") }, { ToastUtils.show("举报失败") })
                }
            },
            {
                // On a successful collect the local post is marked favored and its favor count is
                // raised by one, never below zero.
                postViewModel.postCollect(post.id, getFromPage(), getPageName()) { e ->
                    if (e == null) {
                        post.favored = 1
                        post.favors = (post.favors + 1).coerceAtLeast(0)
                        ToastUtils.show("收藏成功")
                    } else {
                        ToastUtils.show("收藏失败")
                    }
                }
            },
        )
    }


    /**
     * Switches to the not-found state; showContentState reverses every visibility set here.
     */
    fun showPostNotFound() {
        pageMode = 2
        binding.more.visibility = View.GONE
        binding.refreshLayout.visibility = View.GONE
        binding.defaultInput.visibility = View.GONE
        binding.viewEmptyView.root.visibility = View.VISIBLE
        binding.viewEmptyView.emptyText.text = "内容不存在"
    }

    /**
     * Records the first and last visible positions that scrollReviewAreaToTop compares against.
     * They stay 0 until RecyclerView first reports onScrolled.
     */
    private val positionListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            }
        }
    }

    /**
     * Verification is required only when face_verify_mode in MamaConfig.config is the Int 1. A
     * missing value, a non-Int value or any other number opens the keyboard directly. In mode 1
     * the gender dialog runs first and then FaceVerifyActivity, and the keyboard opens in the
     * launcher's callback. Errors are logged rather than thrown.
     */
    fun showReviewInputKeyBoard() {
        try {
            Logger.d(
                "faceVerifyResult",
                MamaConfig.config?.opt("face_verify_mode") as? Int
            )
            val verifyMode = MamaConfig.config?.opt("face_verify_mode") as? Int
            if (verifyMode == null || verifyMode != 1) {
                binding.defaultInput.visibility = View.INVISIBLE
                reviewInputController.showKeyboard()
            } else {
                // If the found activity is not a FragmentActivity, nothing opens after the gender
                // dialog.
                val activity = Mama.getActivityFromContext(this)
                if (activity != null) {
                    GenderVerifyHelper.showGenderDialog(activity) {
                        if (activity is FragmentActivity) ResultLauncher(activity, Intent(this, FaceVerifyActivity::class.java)) {
                        binding.defaultInput.visibility = View.INVISIBLE
                        reviewInputController.showKeyboard()
                        }.launch { }
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithVerifyFace", e)
        }
    }

    /**
     * Stops auto play; onCountChanged calls it whenever a cover is shown.
     */
    fun refreshPageAutoPlay() {
        autoPlayListener.setActive(false)
    }

    /**
     * Handles two kinds of jump. A "post_review" section scrolls to the review area once, and
     * sectionValue is then cleared so later refreshes do not scroll again. A push jump to a review
     * scrolls to the review-list header. If the push has replies, a sheet also opens on the target
     * review, with 0 passed as the focus id when the pushed review is itself the target: pushed 7
     * with target 7 gives 0, and pushed 9 with target 7 gives 9.
     */
    fun scrollToFirstReview() {
        if (reviewAdapter.itemCount <= 0) {
            return
        }
        if (TextUtils.equals(sectionValue, "post_review")) {
            scrollReviewAreaToTop()
            sectionValue = null
        }
        pushJumpData?.let {
            if (it.hasReviewJump()) {
                scrollReviewAreaToTop(true)
                if (it.hasReplies()) {
                    reviewSheet =
                        ReviewDetailSheet(
                            this,
                            it.post?.id ?: 0L,
                            it.getReviewTargetId(),
                            if (it.review?.id == it.getReviewTargetId()) 0L else it.review?.id ?: 0L,
                            post?.tid ?: 0
                        )
                    AnalyticUtils.bindRootPage(this, reviewSheet!!)
                    reviewSheet?.setMMSheetListener(sheetListener)
                    reviewSheet?.open()
                }
            }
        }
    }

    /**
     * A post deleted from this screen also leaves the bible store when it was opened from a bible
     * list.
     */
    fun onPostDeleted() {
        // "other_bible" and "rec_bible" are the extras that mark an opening from a bible list.
        if (intentExtraPost == "other_bible" || intentExtraPost == "rec_bible") {
            post?.let { postViewModel.updatePostBibleDatabase(it, true) }
        }
    }

    /**
     * Rebinds only the first DetailTail row, so a changed review or favor count shows without
     * reloading.
     */
    fun refreshPostTail() {
        for (item in postAdapter.items) {
            if (item is DetailTail) {
                postAdapter.updateItem(binding.recycler, item)
                break
            }
        }
    }

    /**
     * The selected state mirrors whether the member is followed. The name view gets the same
     * member-page click as the avatar.
     */
    fun updateFollowState(member: Member) {
        binding.follow.isSelected = member.isFollowed()
        binding.follow.text = member.getRelationLabel()
        setMemberName(this, binding.name, member, post?.relation, memberClick = {
            launchMemberActivity(
                this,
                member,
                post?.anonymous ?: 0,
                getPageName()
            )
        })
    }

    /**
     * Returns true when there is no cover manager or its count is zero or below.
     */
    fun isCoverHidden(): Boolean {
        return coverLayoutManager?.holderCount()?.let { it <= 0 } ?: true
    }

    /**
     * Auto play resumes only when no cover is shown and the activity is at least RESUMED.
     * onCountChanged calls this when the count drops to zero.
     */
    fun maybeAutoPlay() {
        if (isCoverHidden() && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            autoPlayListener.setActive(true)
        }
    }

    /**
     * One listener shared by every ReviewDetailSheet this screen opens.
     */
    val sheetListener = InputSheetListener(this)

    /**
     * Only the post's author gets the copy dialog on long press. The copied text is the title
     * line, then each content line: title "A" with contents "x" and "y" gives "A\nx\ny\n". With no
     * title the text starts at the first content line.
     */
    fun copyContent(view: View) {
        if (post?.mid == AccountHolder.getUserId()) {
            PostCopyDialog.create(view) {
                var contents: String =
                    if (!post?.title.isNullOrEmpty()) "${post?.title}\n" else ""
                post?.contList?.forEach {
                    contents += "${it.content}\n"
                }
                Mama.copyToClipboard(contents)
                ToastUtils.show(getString(R.string.copy_success))
            }
        }
    }

    /**
     * Lazy, so the same instance is added in registerSoftInputListener and removed in onDestroy.
     * While input is pending, the input panel stays visible even after the keyboard closes.
     */
    val softInputMonitorListener: SoftInputMonitor.SoftInputCallback by lazy {
        object : SoftInputMonitor.SoftInputCallback {
            override fun onSoftInputChanged(visible: Boolean, h: Int, w: Int) {
                if (pageMode == 2) {
                    binding.defaultInput.visibility = View.GONE
                    return
                }
                binding.defaultInput.visibility = if (visible) View.INVISIBLE else View.VISIBLE
                if (reviewInputController.hasPendingInput()) {
                    reviewInputController.setInputVisible(true, h, w)
                } else {
                    reviewInputController.setInputVisible(visible, h, w)
                }
            }
        }
    }

    /**
     * Created on first use and attached to the window's content view, so it draws above the list.
     * A submit with empty text and no media is rejected before any request is made.
     */
    val reviewInputController: ReviewInputController by lazy {
        val root = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        ReviewInputController.create(this).apply {
            attachTo(root)
            setSubmitListener(object : ReviewInputController.ReviewSubmitListener {
                override fun onSubmit(content: String, medias: List<LocalMedia>) {
                    if (TextUtils.isEmpty(content) && medias.isEmpty()) {
                        ToastUtils.show("内容不能为空")
                    } else {
                        this@DetailActivity.submitComment(content, medias)
                    }
                }
            })
        }
    }

    /**
     * Cleared after the first scroll to the review area, so only the first load that finds reviews
     * scrolls there.
     */
    private var sectionValue: String? = intentSection

    /**
     * PostContent items go through ContentHolderResolver, registered as the resolver for that
     * class. Long press on content, bomb-content and image rows offers the copy dialog.
     */
    private fun createPostAdapter() = ContentHolderResolver().let { binder ->
        FlowAdapter.Builder.with().apply {
            add(DetailHeaderHolder::class.java)
            add(DetailContentHolder::class.java)
            add(DetailBombContentHolder::class.java)
            add(DetailImageHolder::class.java)
            add(DetailTailHolder::class.java)
        }.build().apply {
            // The extras are read by the holders; "__state_map" shares stateMap with both review
            // adapters.
            putExtra("__state_map", stateMap)
            putExtra("__view_from", getPageName())
            putExtra("__post_from_page", getFromPage())
            registerResolver(PostContent::class.java, binder)
            addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<DetailContentHolder>() {
                override fun onViewHolderCreated(holder: DetailContentHolder) {
                    super.onViewHolderCreated(holder)
                    holder.itemView.setOnLongClickListener {
                        copyContent(it)
                        true
                    }
                }
            })
            addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<DetailBombContentHolder>() {
                override fun onViewHolderCreated(holder: DetailBombContentHolder) {
                    super.onViewHolderCreated(holder)
                    holder.itemView.setOnLongClickListener {
                        copyContent(it)
                        true
                    }
                }
            })
            addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<DetailImageHolder>() {
                override fun onViewHolderCreated(holder: DetailImageHolder) {
                    super.onViewHolderCreated(holder)
                    holder.itemView.setOnLongClickListener {
                        copyContent(it)
                        true
                    }
                }
            })
            addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<DetailHeaderHolder>() {
            })
            addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<DetailTailHolder>() {
            })

        }
    }

    /**
     * The order post, warm, review inside this adapter is what the position sums in
     * scrollReviewAreaToTop and checkGuideVisibility depend on.
     */
    private lateinit var mergeAdapter: ConcatAdapter
    lateinit var postAdapter: FlowAdapter
    private lateinit var reviewAdapter: FlowAdapter
    private lateinit var reviewWarmAdapter: FlowAdapter


    /**
     * Does nothing without a loaded post, and shows the loading dialog until a callback arrives.
     * On success the review is not inserted here. Instead, a ReviewEntry with position 1 and
     * source "post_detail" is posted on EventBus, and onReviewEvent treats that pair as a
     * top-level insert. Only the first result is used.
     */
    fun submitComment(content: String, media: List<LocalMedia>) {
        post ?: return
        LoadingDialog.show(this)
        reviewViewModel.createReview(post!!.id, 0, content, media, object : ReviewCallback<ReviewCreateResult> {
            override fun onSuccess(list: List<ReviewCreateResult>, isLoadMore: Boolean) {
                LoadingDialog.dismiss(this@DetailActivity)
                reviewInputController.refreshGallery()
                val result = list[0]
                val entry =
                    ReviewEntry(1, -1, result.review)
                entry.source = "post_detail"
                EventBus.getDefault().post(entry)
                ToastUtils.show("评论发布成功")

                PushShowRecord.checkCommentPush(this@DetailActivity)
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                ToastUtils.show("评论发布失败")
                LoadingDialog.dismiss(this@DetailActivity)
            }
        }, getFromPage(), getPageName())
    }

    /**
     * Used for both review adapters, so the warm and regular lists share holder types and extras.
     * "__state_id" is the push target id at build time and is set again on every refresh. Each
     * bound ReviewViewHolder receives an AdapterLifeHolder built from this activity and its
     * visibilityTracker.
     */
    private fun createReviewAdapter() = FlowAdapter.Builder.with().apply {
        add(ReviewViewHolder::class.java)
        add(ReviewEmptyHolder::class.java)
        add(ReviewHeaderHolder::class.java)
        add(WarmReviewHeaderHolder::class.java)
    }.build().apply {
        putExtra("__state_map", stateMap)
        pushJumpData?.let { data ->
            putExtra("__state_id", data.getTargetId())
        }
        putExtra("__post_from_page", getFromPage())
        putExtra("__intent_extra_post", intentExtraPost)
        putExtra("__view_from", getPageName())
        addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<ReviewViewHolder>() {
            override fun onViewHolderBound(holder: ReviewViewHolder) {
                super.onViewHolderBound(holder)
                holder.bindLifeHolder(
                    AdapterLifeHolder(
                        this@DetailActivity,
                        this@DetailActivity,
                        this@DetailActivity.visibilityTracker
                    )
                )
            }
        })
    }

    override fun finish() {
        super.finish()
    }

    /**
     * Load-more is turned off only after a page that has a cursor reports hasMore 0; onRefresh
     * turns it back on.
     */
    fun refreshReviewFooter() {
        if (reviewPage?.cursor != null && reviewPage?.hasMore == 0) {
            binding.refreshLayout.setEnableLoadMore(false)
        }
    }

    /**
     * Falls back to "other" when the page source has no from value.
     */
    fun getFromPage(): String {
        return getPageSource().from ?: "other"
    }

    /**
     * If the review sheet view is showing, back closes it instead of leaving the page.
     */
    override fun onBackPressed() {
        findViewById<ReviewSheetView>(R.id.id_sheet_layout)?.apply {
            if (this.isShown) {
                this.dismiss()
                return
            }
        }
        super.onBackPressed()
    }

    override fun getPageName(): String = "postdetail"
    private lateinit var loadStateObserver: PostReviewLiveData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding has to exist before anything below touches it, including the lazy
        // autoPlayListener.
        binding = ActivityDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        addForegroundListener(exposureListener)
        // Read directly from the extras, so a section passed at launch is honoured on the first
        // load.
        sectionValue = intent.extras?.getString("__intent_section")
        pushJumpData = intentPushJump
        initialPushJump = intentPushJump
        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(true)
        bar.setOnBarListener { px ->
            binding.titleBar.setPadding(0, px.statusBarHeight, 0, 0)
        }
        bar.init()
        registerSoftInputListener()

        // post has to be set before onRefresh, which returns early when it is null.
        post = intentPost
        coverLayoutManager = coverLayoutViewModel.layoutManager
        // More than zero covers stops auto play; zero covers lets maybeAutoPlay restart it.
        coverLayoutManager?.observeCount(
            this,
            object : CoverLayoutManager.CoverListener {
                override fun onCountChanged(count: Int) {
                    Logger.d("cover_dialog", "onChange$count")
                    if (count > 0) {
                        refreshPageAutoPlay()
                    } else {
                        maybeAutoPlay()
                    }
                }

                override fun onCoverAdded(card: CoverLayoutManager.CoverTarget) {
                    Logger.d("cover_dialog", "onRemove$card")
                }

                override fun onCoverRemoved(card: CoverLayoutManager.CoverTarget) {
                    Logger.d("cover_dialog", "onRemove$card")
                }
            }
        )
        binding.back.setOnClickListener {
            onBackPressed()
        }
        // The observer gets a 44dp offset. It is removed before it is added, so it is never
        // registered twice.
        scrollObserver.setOffset(Mama.dpToPx(44f).toInt())
        binding.recycler.removeOnScrollListener(scrollObserver)
        binding.recycler.addOnScrollListener(scrollObserver)

        // The adapters have to exist before onRefresh, which writes extras into reviewAdapter and
        // fills all three.
        postAdapter = createPostAdapter()
        reviewAdapter = createReviewAdapter()
        reviewWarmAdapter = createReviewAdapter()
        mergeAdapter = ConcatAdapter(
            postAdapter,
            reviewWarmAdapter,
            reviewAdapter
        )
        binding.recycler.layoutManager = LinearLayoutManager(applicationContext)
        binding.recycler.adapter = mergeAdapter
        binding.recycler.removeOnScrollListener(positionListener)
        binding.recycler.addOnScrollListener(positionListener)
        binding.refreshLayout.setOnRefreshLoadMoreListener(this)
        // The first load uses the same path as a pull-to-refresh.
        onRefresh(binding.refreshLayout)
        binding.more.setOnClickListener {
            post?.let {
                shareBottom(this, it)
            }
        }
        binding.reviewCount.setOnClickListener {
            scrollReviewAreaToTop()
        }
        loadStateObserver = PostReviewLiveData()
        // Every review event hides the guide and its layout before it is applied.
        loadStateObserver.observe(this) {
            binding.guideView.visibility = View.GONE
            binding.guideLayout.visibility = View.GONE
            onReviewEvent(it)
        }

        // A one-shot listener: the first layout pass that has a child starts auto play, and the
        // listener then removes itself.
        binding.recycler.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                Logger.d("autoplay", "ViewTreeObserver " + binding.recycler.height)
                if (binding.recycler.getChildAt(0) != null) {
                    Logger.d("autoplay", "getChildAt " + binding.recycler.getChildAt(0))
                    binding.recycler.removeOnLayoutChangeListener(this)
                    autoPlayListener.setActive(true)
                }
            }

        })
        binding.recycler.addOnScrollListener(autoPlayListener)
        binding.recycler.addOnScrollListener(autoPlayScrollListener)

        // Touching the guide overlay dismisses it. Returning false lets the touch pass on to the
        // views underneath.
        binding.guideLayout.setOnTouchListener { _, _ ->
            hideGuide()
            binding.guideLayout.visibility = View.GONE
            false
        }
    }

    /**
     * Undoes what onCreate and the lazy members set up: the scroll listeners, the soft-input
     * listener, the input controller and the foreground listener. It also releases both view
     * models.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.recycler.removeOnScrollListener(autoPlayListener)
        binding.recycler.removeOnScrollListener(autoPlayScrollListener)
        SoftInputMonitor.getOrCreate(this).removeListener(softInputMonitorListener)
        reviewInputController.detach()
        postViewModel.release()
        reviewViewModel.release()
        removeForegroundListener(exposureListener)
    }

    /**
     * Writes back the latest post. For bible-list entries the store is updated with false. A
     * PostEntry carrying this post's state is posted unless markPostLikeHandled was called.
     */
    override fun onPause() {
        super.onPause()
        post?.let {
            if (intentExtraPost == "other_bible" || intentExtraPost == "rec_bible") {
                postViewModel.updatePostBibleDatabase(post!!, false)
            }
            if (!postLikeHandled) {
                EventBus.getDefault().post(PostEntry(post!!.id, post!!))
            }
        }
        // Paired with register in onResume, so subscriber methods such as onPostDetailLoginEvent
        // run only while the page is resumed.
        EventBus.getDefault().unregister(this)
        autoPlayListener.setActive(false)
        hideGuide()
    }

    /**
     * After a login elsewhere, the review-area scroll and the input gating run again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostDetailLoginEvent(event: PostDetailLoginEvent) {
        scrollReviewAreaToTop()
    }

    /**
     * Restarts the stay clock and starts the soft-input monitor 200ms later. Auto play resumes
     * only if the list already has rows and no review sheet is open.
     */
    override fun onResume() {
        super.onResume()
        enterTime = System.currentTimeMillis()
        EventBus.getDefault().register(this)

        ThreadUtils.postDelayed({
            SoftInputMonitor.getOrCreate(this).startMonitor()
        }, 200)

        if (binding.recycler.childCount != 0) {
            if (reviewSheet == null || reviewSheet != null && reviewSheet!!.isDismissed()) {
                autoPlayListener.setActive(true)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        reportStay()
    }

    /** Reports the stay since enterTime once; a stay already reported is not sent again. */
    private fun reportStay() {
        // enterTime is zero after a report until the page comes back, which keeps a single stay
        // from being sent twice through onStop and the foreground listener.
        if (enterTime > 0) PostReporter.reportPostDetailView(
            enterTime,
            System.currentTimeMillis(),
            post?.id ?: 0,
            post?.tid ?: 0,
            getFromPage()
        )
        enterTime = 0L
    }

    /**
     * Reloads the post and its first review page and rebuilds all three sections. The push target
     * id is sent with the request, and it is also stored in reviewAdapter so the holders can see
     * it.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {

        if (post == null) {
            Mama.finishRefreshOrLoad(refreshLayout)
            return
        }
        binding.refreshLayout.setEnableLoadMore(true)
        reviewAdapter.putExtra("__state_id", pushJumpData?.getTargetId() ?: 0L)
        postViewModel.postDetail(
            post!!.id,
            getFromPage(),
            pushJumpData?.getTargetId() ?: 0L,
            object : PostDetailCallback<PostDetail> {
                override fun onSuccess(item: PostDetail) {
                    // The lambda parameter shadows the intentPost property; inside it, the name
                    // means the freshly loaded post, which replaces post.
                    item.post?.let { intentPost ->
                        post = intentPost
                        showContentState()
                        Mama.finishRefreshOrLoad(refreshLayout)
                        // The post rows are one header, each content item with non-empty text, one
                        // image row, and a tail row only when the post has a topic.
                        val postList = arrayListOf<Any>()
                        postList.add(
                            DetailHeader(
                                intentPost.title, intentPost.ct,
                                intentPost.member, intentPost.anonymous, intentPost.topic
                            )
                        )
                        intentPost.contList?.forEach { content ->
                            if (!content.content.isNullOrEmpty()) {
                                postList.add(content)
                            }
                        }
                        postList.add(DetailImage(intentPost))
                        intentPost.topic?.let { topic ->
                            postList.add(DetailTail(topic, intentPost.ct, intentPost))
                        }
                        intentPost.member?.let {
                            setupMemberTitle(it)
                        }
                        postAdapter.setItems(postList)
                        reviewAdapter.putExtra("__intent_extra", post?.tid)
                        // The first review page comes embedded in the detail; a missing more flag
                        // counts as 0, meaning no more pages.
                        reviewPage =
                            PagedResult<Review>(
                                item.reviewList?.list,
                                item.reviewList?.cursor,
                                item.reviewList?.more ?: 0
                            )
                        refreshReviewFooter()

                        // Only top-level warm reviews (prid 0) are kept, and each is marked
                        // pending. Warm reviews [r1 with prid 0, r2 with prid 5] give
                        // [WarmReviewHeaderItem, r1, ReviewHeaderItem]. The ReviewHeaderItem is
                        // always added last, even when there is no warm section.
                        val warmReviews = arrayListOf<Any>()
                        intentPost.warmReviews?.let { reviews ->
                            val warmReviewList = reviews.filter {
                                it.prid == 0L
                            }
                            if (warmReviewList.isNotEmpty()) {
                                warmReviews.add(WarmReviewHeaderItem(intentPost.reviews))
                                warmReviewList.forEach {
                                    it.pending = true
                                    warmReviews.add(it)
                                }
                            }
                        }
                        warmReviews.add(ReviewHeaderItem(intentPost.reviews))
                        reviewWarmAdapter.setItems(warmReviews)


                        val reviewData = arrayListOf<Any>()
                        val reviewList = item.reviewList?.list
                        // An empty list gets the placeholder. A null list leaves the regular
                        // section with no rows at all.
                        if (reviewList != null && reviewList.isEmpty()) {
                            reviewData.add(EmptyReviewItem())
                        } else {
                            item.reviewList?.list?.let {
                                reviewData.addAll(it)
                            }
                        }
                        reviewAdapter.setItems(reviewData)

                        // The jump to the review area happens only when the first page actually
                        // holds reviews.
                        if (TextUtils.equals(sectionValue, "post_review") ||
                            pushJumpData != null
                        ) {
                            item.reviewList?.list?.let {
                                if (it.isNotEmpty()) scrollToFirstReview()
                            }
                        }
                        // pushJumpData is used only by the first successful load. initialPushJump
                        // survives that load and is cleared on the next one.
                        if (pushJumpData == null) initialPushJump = null
                        pushJumpData = null
                        checkGuideVisibility()
                    }
                }

                // Error code 102 switches to the not-found state; any other failure only shows a
                // toast.
                override fun onFailure(throwable: Throwable) {
                    Mama.finishRefreshOrLoad(refreshLayout)
                    ToastUtils.showError(throwable)
                    if (throwable is ClientErrorException && throwable.errCode() == 102){
                        showPostNotFound()
                    }
                }
            })
    }


    /**
     * Linear scan that returns the index of the first Review with that id, or -1.
     */
    private fun findReviewPosition(rid: Long): Int {
        reviewAdapter.items.forEachIndexed { index, any ->
            if (any is Review && any != null && any.id == rid) {
                return index
            }
        }
        return -1
    }

    /**
     * The same scan over the warm list.
     */
    private fun findWarmReviewPosition(rid: Long): Int {
        reviewWarmAdapter.items.forEachIndexed { index, any ->
            if (any is Review && any != null && any.id == rid) {
                return index
            }
        }
        return -1
    }

    fun showContentState() {
        pageMode = 1
        binding.more.visibility = View.VISIBLE
        binding.refreshLayout.visibility = View.VISIBLE
        binding.defaultInput.visibility = View.VISIBLE
        binding.viewEmptyView.root.visibility = View.GONE
    }

    fun registerSoftInputListener() {
        SoftInputMonitor.getOrCreate(this).addListener(softInputMonitorListener)
    }

    // True when the warm list holds no review, only its header items.
    fun isWarmReviewEmpty(): Boolean = reviewWarmAdapter.items.indexOfLast {
        it is Review
    } == -1

    /**
     * Keeps likes in step across lists. typeAll updates both lists, typeWarm only the warm list
     * and typeNormal only the regular list. Every row with a matching id is updated, not only the
     * first.
     */
    fun applyReviewEvent(data: Review, type: String) {
        if (type == ReviewUpdateType.typeAll || type == ReviewUpdateType.typeWarm) {
            reviewWarmAdapter.items.forEachIndexed { index, any ->
                if (any is Review && any.id == data.id) {
                    any.likes = data.likes
                    any.isLiked = data.isLiked
                    reviewWarmAdapter.notifyItemChanged(index)
                }
            }
        }
        if (type == ReviewUpdateType.typeAll || type == ReviewUpdateType.typeNormal) {
            reviewAdapter.items.forEachIndexed { index, any ->
                if (any is Review && any.id == data.id) {
                    any.likes = data.likes
                    any.isLiked = data.isLiked
                    reviewAdapter.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * A null cursor asks for the first page. A non-null cursor after a page with hasMore 0 only
     * ends the load animation. The push target id is passed along, and it is null once the first
     * refresh has consumed it.
     */
    fun loadReviews(cursor: String?, refreshLayout: RefreshLayout) {
        if (cursor != null && reviewPage?.hasMore == 0) {
            Mama.finishRefreshOrLoad(refreshLayout)
            return
        }

        reviewViewModel.listReviews(
            post!!.id,
            pushJumpData?.getTargetId(), cursor,
            object : ReviewCallback<PagedResult<Review>> {
                override fun onSuccess(list: List<PagedResult<Review>>, isLoadMore: Boolean) {
                    Mama.finishRefreshOrLoad(refreshLayout)

                    // Only the first element of the callback list is used as the page.
                    reviewPage = list[0]
                    val listData = arrayListOf<Any>()
                    reviewPage?.list?.let { listData.addAll(it) }
                    // isLoadMore true appends a page and rechecks the footer. Otherwise the list is
                    // replaced.
                    if (isLoadMore) {
                        reviewAdapter.appendItems(listData)
                        refreshReviewFooter()
                    } else {
                        reviewAdapter.setItems(listData)
                    }
                    // The placeholder comes back whenever the resulting list is empty.
                    refreshReviewList()
                }

                override fun onError(throwable: Throwable) {
                    Mama.finishRefreshOrLoad(refreshLayout)
                    throwable.printStackTrace()
                }
            })
    }

    fun updateReviewCount(count: Int, add: Boolean = false) {
    }

    /**
     * Applies the review events that this screen's input, its review rows and the review sheet
     * post: 1 new review or reply, 2 delete (after a confirm), 4 like change, 16 open the reply
     * sheet (1003 with the keyboard forced open, 1004 without).
     */
    private fun onReviewEvent(entry: ReviewEntry) {
        val review = entry.review ?: return
        when (entry.position) {
            // Source "post_detail" marks a new top-level review from submitComment. Any other
            // source is a reply, so the open sheet swaps in the reply and the parent's previews
            // are updated in both lists.
            1 -> if (entry.source == "post_detail") insertReviewAtTop(review) else {
                reviewSheet?.replaceReplyItem(review)
                addSubReview(review)
            }
            2 -> ConfirmDialog(this).apply {
                setCancelable(false)
                setButtons("确定要删除评论吗？", "取消", "确认", object : DialogClickListener {
                    override fun onPositiveClick(dialog: DialogInterface) {
                        // The delete request uses the review's pid and id. After success, a review
                        // with a parent is removed only from the sheet, and any other review is
                        // removed from the lists and counts.
                        reviewViewModel.deleteReview(review.pid, review.id, {
                            if (review.hasParentReview()) removeReviewFromSheet(review, entry) else deleteReview(review, entry)
                        }, { ToastUtils.show("删除评论失败") })
                    }
                })
            }.show()
            // Only state 1002 is applied, and the entry's source is used as the update type that
            // picks the lists.
            4 -> if (entry.state == 1002) applyReviewEvent(review, entry.source)
            16 -> if (entry.state == 1003 || entry.state == 1004) {
                // Opens the reply sheet for this review with its pending flag, so a warm review
                // opens marked as such.
                reviewSheet = ReviewDetailSheet(this, review.pid, review.id, 0L, post?.tid ?: 0L, review.pending)
                reviewSheet?.setShowKeyBoardForce(entry.state == 1003)
                AnalyticUtils.bindRootPage(this, reviewSheet!!)
                reviewSheet?.setMMSheetListener(sheetListener)
                reviewSheet?.open()
            }
        }
    }
}
