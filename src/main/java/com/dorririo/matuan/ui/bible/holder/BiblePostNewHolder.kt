/*
 * Binds one post card (author, title, summary, image grid, like/review/collect counts and a share
 * menu) and turns taps into like, collect, detail, member, delete and report actions. Adapter
 * extras, read lazily, supply the page-source values that intents and requests carry, while the
 * two view models make the network calls and local store updates. Like and collect first pass a
 * login gate and then a completed-profile gate, each launching an activity and resuming the action
 * in its callback. Both change the bound Post in place, redraw through onUpdateData and then
 * persist through updateBibleFromDb. Exposure tracking starts at the end of onBindData and ends in
 * onRecycle.
 */
package com.dorririo.matuan.ui.bible.holder

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.buildOfficialName
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.bible.model.BibleViewModel
import com.dorririo.matuan.ui.media.image.PostImageAdapter
import com.dorririo.matuan.ui.member.MemberActivity
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.post.model.PostViewModel
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.ui.widget.grid.GridType

import org.json.JSONObject

import unnamed.AnalyticUtils
import unnamed.DeletePostDialog
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemBiblePostViewNewBinding
import unnamed.LoginAction
import unnamed.AccountHolder
import unnamed.NumberUtils
import unnamed.PostShareHelper
import unnamed.ReportDialog
import androidx.fragment.app.FragmentActivity
import unnamed.ToastUtils
import unnamed.XlogHelper

class BiblePostNewHolder(view: View) : BaseMamaViewHolder<Post>(view) {

    /**
     * The view passed in must be inflated from the matching layout, or bind fails.
     */
    private val binding = ItemBiblePostViewNewBinding.bind(view)
    /**
     * These three extras are read from the parent adapter once, on first use, so the adapter must
     * be attached before any handler runs; a missing key gives null, and several call sites then
     * fall back to "other".
     */
    private val rootPage by lazy { parentAdapter.getExtra("__post_from") as String? }
    private val from by lazy { parentAdapter.getExtra("__post_from_page") as String? }
    private val detailFrom by lazy { parentAdapter.getExtra("__intent_extra_post") as String? }
    /**
     * The context must be a ViewModelStoreOwner or the cast throws; this one is cached, while
     * postViewModel is looked up on every access, and the provider hands back the same instance
     * for the same owner.
     */
    private val bibleViewModel by lazy { ViewModelProvider(context as ViewModelStoreOwner).get(BibleViewModel::class.java) }
    private val postViewModel: PostViewModel
        get() = ViewModelProvider(context as ViewModelStoreOwner).get(PostViewModel::class.java)

    /**
     * Reassigned in bindImages on every bind, so it always belongs to the current post.
     */
    private lateinit var gridAdapter: PostImageAdapter

    // Double tap likes the post, a single tap opens its detail page.
    private val gestureDetector = GestureDetector(context,
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                // The detector is built once per holder, so data here is whichever Post was bound
                // last.
                like(data)
                return true
            }
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                gotoDetail(data)
                return true
            }
        })

    /**
     * Runs the login gate, then the profile gate, then doLike; each gate either runs the next step
     * at once or launches an activity whose completion callback runs it.
     */
    private fun like(post: Post) {
        fun doLike() {
            bibleViewModel.markUserId()

            // While the like animation is still playing the tap is dropped, but markUserId
            // above has already run.
            if (binding.likeLottie.isAnimating) {
                return
            }
            // Example: liked is 1 and likes is 0, so likes becomes -1 and is clamped to 0; the
            // server call is not awaited, so the count and icon change at once.
            if (post.liked == 1) {
                postViewModel.postCancelLike(post.id)
                post.liked = 0
                post.likes = (post.likes - 1).coerceAtLeast(0L)
            } else {
                postViewModel.postLike(post.id, from, rootPage)
                post.liked = 1
                post.likes = (post.likes + 1).coerceAtLeast(0L)
            }
            // Redraws before persisting, so the card shows the new state even if the store update
            // is slow.
            onUpdateData(post)
            bibleViewModel.updateBibleFromDb(post)
        }

        // Liking needs a completed profile; otherwise the profile page is opened first.
        fun likeWithProfile() {
            val profileContext = context
            try {
                val member = AccountHolder.getMember()
                // Only a member with isreg equal to 1 skips the profile page; a null member is
                // sent there too.
                if (member != null && member.isreg == 1) {
                    doLike()
                    return
                }
                val activity = Mama.getActivityFromContext(profileContext)
                // If the context does not resolve to a FragmentActivity, nothing is launched and
                // the tap is silently dropped.
                if (activity is FragmentActivity) {
                    LoginAction(activity, Intent(profileContext, ProfileActivityNew::class.java)) {
                        doLike()
                    }.launch { }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                XlogHelper.logError("tryActionWithProfileMember", e)
            }
        }

        val context = getContext()
        val page = rootPage ?: "other"
        try {
            if (AuthManager.isLoggedIn()) {
                likeWithProfile()
            } else {
                val activity = Mama.getActivityFromContext(context)
                if (activity is FragmentActivity) {
                    val intent = Intent(context, LoginActivity::class.java).putExtra("from", "")
                        .putExtra("source", "like")
                    // Tags the login intent with the current page, or "other" when rootPage is
                    // missing.
                    AnalyticUtils.addPageSource(intent, null, page)
                    LoginAction(activity, intent) {
                        likeWithProfile()
                    }.launch { }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithLogin", e)
        }
    }

    private fun collect(post: Post) {
        fun collectPost() {
            // Unlike like, collect waits for the server callback and changes local state only on
            // success.
            postViewModel.postCollect(post.id, from, rootPage) {
                // A non-null callback argument is treated as an error: the first toast is shown
                // and the post is left unchanged.
                it?.let {
                    ToastUtils.show("收藏失败")
                    return@postCollect
                }
                post.favored = 1
                // favors is an Int, unlike likes; onUpdateData widens it to Long for formatting.
                post.favors = (post.favors + 1).coerceAtLeast(0)
                ToastUtils.show("收藏成功")
                onUpdateData(post)
                bibleViewModel.updateBibleFromDb(post)
            }
        }

        fun collectWithLogin() {
            bibleViewModel.markUserId()

            if (post.favored == 1) {
                // Cancelling needs no profile gate, and an error leaves the state unchanged with
                // no toast.
                postViewModel.postCancelCollect(post.id) {
                    it?.let {
                        return@postCancelCollect
                    }
                    post.favored = 0
                    post.favors = (post.favors - 1).coerceAtLeast(0)
                    onUpdateData(post)
                    bibleViewModel.updateBibleFromDb(post)
                }
            } else {
                // Collecting needs a completed profile; otherwise the profile page is opened first.
                val profileContext = context
                try {
                    val member = AccountHolder.getMember()
                    if (member != null && member.isreg == 1) {
                        collectPost()
                    } else {
                        val activity = Mama.getActivityFromContext(profileContext)
                        if (activity is FragmentActivity) {
                            LoginAction(activity, Intent(profileContext, ProfileActivityNew::class.java)) {
                                collectPost()
                            }.launch { }
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    XlogHelper.logError("tryActionWithProfileMember", e)
                }
            }
        }

        val context = getContext()
        val page = rootPage ?: "other"
        try {
            if (AuthManager.isLoggedIn()) {
                collectWithLogin()
            } else {
                val activity = Mama.getActivityFromContext(context)
                if (activity is FragmentActivity) {
                    val intent = Intent(context, LoginActivity::class.java).putExtra("from", "")
                        .putExtra("source", "collect")
                    AnalyticUtils.addPageSource(intent, null, page)
                    LoginAction(activity, intent) {
                        collectWithLogin()
                    }.launch { }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithLogin", e)
        }
    }

    /**
     * Opens the detail page for the post, passing the post itself and the detailFrom extra.
     */
    private fun gotoDetail(post: Post) {
        val context = getContext()
        val intent = Intent(context, DetailActivity::class.java)
        intent.putExtra("__intent_data", post)
        intent.putExtra("__intent_extra_post", detailFrom)
        AnalyticUtils.addPageSource(intent, null, rootPage)
        // The empty let only makes the run branch fire when no activity is found; starting an
        // activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        Mama.getActivityFromContext(context)?.let {
        } ?: run {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        
        // startActivity with an options Bundle exists only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(intent, null)
        } else {
            context.startActivity(intent)
        }
    }


    private fun bindImages(post: Post) {
        gridAdapter = PostImageAdapter(post)
        // The report payload carries the bound post's id and tid for the grid's analytics.
        val report = JSONObject().apply {
            put("pid", data.id)
            put("tid", data.tid)
        }
        gridAdapter.configure(
            from ?: "other", rootPage ?: "other",
            "post", report, GridType.BiblePost
        )
        binding.gridImages.setAdapter(gridAdapter)

        val mediaList = post.mediaList
        // The adapter is already set, so an empty or null list only hides the grid.
        if (mediaList == null || mediaList.isEmpty()) {
            binding.gridImages.setVisibility(View.GONE)
            return
        } else {
            binding.gridImages.setVisibility(View.VISIBLE)
        }

        val images = ArrayList<Image>()
        val heights = ArrayList<Uri>()
        // Only items of type 2 or 1 are kept, in their original order; any other type is dropped.
        mediaList.forEach {
            if (it.type == 2) {
                images.add(it)
                it.origin?.let { origin ->
                    heights.add(Uri.parse(origin.url))
                }
            } else if (it.type == 1) {
                images.add(it)
            }
        }
        // A single image gets a square cell size before the data is set.
        if (images.size == 1) {
            PostImageAdapter.applySquareSize(binding.gridImages, images)
        }
        binding.gridImages.setImagesData(images)
    }

    /**
     * Shows the status badge only on pages whose adapter sets the __extend_data flag.
     */
    fun showBibleStatus(mybible: Boolean) {
        if (mybible) {
            binding.bibleStatus.setVisibility(View.VISIBLE)
        } else {
            binding.bibleStatus.setVisibility(View.GONE)
        }
    }

    override fun onBindData(data: Post) {
        // Read on every bind rather than cached, so it follows the adapter's current extra.
        val mybible = parentAdapter.getBooleanExtra("__extend_data", false)
        // Returning true consumes each event, so the detector receives the whole gesture from DOWN
        // onward and can tell single from double taps.
        itemView.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            true
        }

        ImageLoader.loadAvatar(binding.avatar, data.member)
        // Avatar and name share one handler; when the post has no member the click does nothing.
        listOf(binding.avatar, binding.name).forEach {
            it.setOnClickListener {
                data.member?.let { member ->
                    val context = getContext()
                    val intent = Intent(context, MemberActivity::class.java)
                    intent.putExtra("__intent_data", member)
                    AnalyticUtils.addPageSource(intent, null, rootPage)
                    Mama.getActivityFromContext(context)?.let {
                    } ?: run {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        context.startActivity(intent, null)
                    } else {
                        context.startActivity(intent)
                    }
                }
            }
        }

        // With no member the name is set to null and shows empty.
        binding.name.text = data.member?.let { it.buildOfficialName(context) }

        val title = data.title ?: ""
        binding.labelTitle.text = title
        if (title.isEmpty()) {
            binding.labelTitle.visibility = View.GONE
        } else {
            binding.labelTitle.visibility = View.VISIBLE
        }

        val content = SpannableStringBuilder()
        content.append(data.summary?.allContent ?: "")
        if (content.isEmpty()) {
            binding.postContent.visibility = View.GONE
        } else {
            binding.postContent.visibility = View.VISIBLE
            binding.postContent.setText(content)
            // Text-only posts get 4 lines, posts with media 2.
            binding.postContent.setMaxLines(if (data.mediaList.isNullOrEmpty()) 4 else 2)
        }

        listOf(binding.likeLayout, binding.like).forEach {
            it.setOnClickListener { like(data) }
        }
        binding.collect.setOnClickListener { collect(data) }

        // Opens the detail page at the review section; its page source uses from, while gotoDetail
        // and the member page use rootPage.
        binding.review.setOnClickListener {
            val context = getContext()
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("__intent_data", data)
            intent.putExtra("__intent_section", "post_review")
            intent.putExtra("__intent_extra_post", detailFrom)
            AnalyticUtils.addPageSource(intent, null, from)
            Mama.getActivityFromContext(context)?.let {
            } ?: run {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent, null)
            } else {
                context.startActivity(intent)
            }
        }
        // Menu actions in order: delete, report, collect.
        binding.share.setOnClickListener {
            // Each callback is built per bind, so it acts on the post bound at that time.
            PostShareHelper.showPostMenu(context, data, {
                DeletePostDialog.show(binding.share) {
                    postViewModel.postDelete(data.id, {
                        parentAdapter.removeItem(data)
                        // The local store copy is removed only when detailFrom is "rec_bible"; the
                        // list item is removed in every successful case.
                        if (detailFrom == "rec_bible") {
                            bibleViewModel.deleteBibleFromDB(data)
                        }
                    }, {
                        ToastUtils.showError(it)
                    })
                }
            }, {
                ReportDialog.show(binding.share) { reason ->
                    postViewModel.postReport(data.id, reason, {
                        ToastUtils.show("举报成功")
                    }, {
                        ToastUtils.show("举报失败")
                    })
                }
            }, {
                collect(data)
            })
        }

        // The grid is bound before the counts are drawn; exposure starts last, once the view is
        // filled.
        bindImages(data)
        onUpdateData(data)
        showBibleStatus(mybible)
        val expose = HashMap<String, String>()
        expose["cur_page"] = rootPage ?: "other"
        expose["from_page"] = from ?: "other"
        data.expose(itemView, lifeHolder, expose)
    }

    /**
     * Redraws every part of the card that like or collect can change, so it can be called after
     * in-place edits without a full rebind.
     */
    override fun onUpdateData(post: Post): Boolean {
        binding.likeImage.setSelected(post.liked == 1)
        val mybible = parentAdapter.getBooleanExtra("__extend_data", false)
        // The badge icon changes only for status 1, -2 or 2 and only on pages with the flag set;
        // any other value keeps the icon already shown.
        if (mybible) {
            if (post.bibleStatus == 1) {
                binding.bibleStatus.setImageResource(R.drawable.ic_bible_check)
            } else if (post.bibleStatus == -2) {
                binding.bibleStatus.setImageResource(R.drawable.ic_bible_no_pass)
            } else if (post.bibleStatus == 2) {
                binding.bibleStatus.setImageResource(R.drawable.ic_bible_pass)
            }
        }

        // Negative counts are clamped to 0 before display.
        val likes = post.likes.coerceAtLeast(0L)
        val reviews = post.reviews.coerceAtLeast(0L)
        val shares = post.share.coerceAtLeast(0L)
        val favors = post.favors.coerceAtLeast(0)
        with(binding) {
            // Counts below 1 show a fixed label instead of a number; for example likes of 0 show
            // the label and 3 shows formatCount(3).
            like.setText(if (likes < 1) "点亮" else NumberUtils.formatCount(likes))
            review.text = if (reviews < 1) "评论" else NumberUtils.formatCount(reviews)
            collect.text = if (favors < 1) "收藏" else NumberUtils.formatCount(favors.toLong())
            like.isSelected = post.liked == 1
            collect.isSelected = post.favored == 1
        }
        // Always reports that the update was handled.
        return true
    }

    override fun onRecycle() {
        super.onRecycle()
        // Ends the exposure started by data.expose in onBindData, keyed by the post id.
        data.endExpose(data.id)
    }
}
