/*
 * Binds the closing section of a post detail list: labels, location, the like, comment, chat and
 * share buttons, and a strip of reactions. onBindData stores the post id and the DetailTail in
 * fields, then each bind helper sets up views and click listeners. Those listeners and the later
 * async callbacks read the fields at run time, so they act on whatever was bound last. Server
 * calls go through the PostViewModel held by the context's store, and results are written back
 * into the Post and redrawn by updateLikes or onUpdateData. While attached, the holder listens on
 * EventBus for a PostIdEvent about the same post.
 */
package com.dorririo.matuan.ui.post.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.AttLike
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.message.MMessageChatActivity
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.post.model.PostViewModel
import com.dorririo.matuan.util.launchPositionActivity
import com.dorririo.matuan.util.launchLabelActivity
import com.zhihu.android.sugaradapter.FlowHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AttLikePanel
import unnamed.BaseMamaActivity
import unnamed.ClickableAdapter
import unnamed.NumberUtils
import unnamed.BaseDialog
import unnamed.AnalyticUtils
import unnamed.ImageLoader
import unnamed.LoginAction as IntentResultRequest
import com.dorririo.matuan.databinding.ItemDetailTailBinding
import unnamed.LabelAdapter
import unnamed.AccountHolder
import unnamed.PostAttLikeAdapter
import unnamed.PostDeleteEvent
import unnamed.PostIdEvent
import unnamed.PostShareHelper
import unnamed.ReportDialog
import androidx.fragment.app.FragmentActivity
import unnamed.ToastUtils
import unnamed.DetailTail
import unnamed.XlogHelper
import unnamed.PostDetailLoginEvent

class DetailTailHolder(view: View) : FlowHolder<DetailTail>(view) {

    /**
     * Copied from the bound post in onBindData. The reaction clicks send it, and onEvent compares
     * it with incoming events. It stays 0 until the first bind.
     */
    private var postId: Long = 0
    /**
     * The last bound item. Callbacks that finish after a rebind update this newer item, not the
     * one that was clicked.
     */
    private var data: DetailTail? = null
    /**
     * Created on the first setupLabel call and kept for the holder's lifetime. Later binds only
     * replace its listener and items.
     */
    private var adapter: PostAttLikeAdapter? = null
    private val viewModel: PostViewModel
        get() {
            // A new ViewModelProvider is built on every access, but for the same store owner it
            // returns the same PostViewModel instance, so all calls share one view model. context
            // must be a ViewModelStoreOwner or this cast throws.
            val owner = context as ViewModelStoreOwner
            return ViewModelProvider(owner)[PostViewModel::class.java]
        }
    private var binding = ItemDetailTailBinding.bind(view)
    /**
     * Read from the parent adapter's extras on first use and then fixed for this holder. It is
     * passed as the source page to every view model call.
     */
    private val from by lazy {
        parentAdapter.getExtra("__post_from_page") as String?
    }

    /**
     * Read once from the parent adapter's extras. Where a page name is required, a null value is
     * replaced with "other".
     */
    private val rootPage by lazy {
        parentAdapter.getExtra("__view_from") as String?
    }
    /**
     * A no-op by default. toggleLike calls it with the changed Post so the owner can react to a
     * local like toggle.
     */
    private var actionCall: (Post) -> Unit = {}

    /**
     * Takes effect only for toggles after this call. An earlier one is simply replaced.
     */
    fun setActionCall(call: (Post) -> Unit) {
        actionCall = call
    }

    @SuppressLint("SetTextI18n")
    override fun onBindData(data: DetailTail) {
        // postId and data must be set before the helpers run, because setupLabel ends in
        // updateLikes, which reads data.
        this.postId = data.post.id
        this.data = data
        bindLabels(data.post)
        // bindOperations ends by calling onUpdateData, so the like and comment counts are drawn
        // during bind.
        bindOperations(data)
        bindPosition(data.post)
        setupLabel(data.post)
    }

    private fun setupLabel(post: Post) {
        // Tapping the reaction image opens a panel for this post. When it reports a new state,
        // that state is copied into the captured post and the strip is redrawn.
        binding.detailOperationTail.attLike.setOnClickListener {
            val activity = context
            AttLikePanel.showAttLikePanel(
                activity,
                binding.detailOperationTail.attLike,
                post.id,
                post.member?.id ?: 0L,
                post.attLiked,
                {
                    post.attLiked = it.attLiked
                    post.attLikes = it.attLikes
                    updateLikes()
                },
                {
                },
                from, rootPage ?: "other"
            )
        }
        if (adapter == null) {
            adapter = PostAttLikeAdapter(context)
        }
        adapter?.let {
            // Setting the listener on every bind replaces the previous one, so a recycled holder
            // never keeps two listeners.
            it.setOnItemClickListener(object : ClickableAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // Rows that are not AttLike entries are ignored. For a reaction row, its liked
                    // flag picks cancel or add.
                    if (adapter?.getItem(position) is AttLike) {
                        val context = getContext()
                        val page = rootPage ?: "other"
                        try {
                            // When logged out, nothing is sent now. Login is launched, and the
                            // like or cancel runs from the result callback. If the host is not a
                            // FragmentActivity, the click does nothing.
                            if (!AuthManager.isLoggedIn()) {
                                val activity = Mama.getActivityFromContext(context)
                                if (activity is FragmentActivity) {
                                    val intent = Intent(context, LoginActivity::class.java)
                                        .putExtra("from", "")
                                        .putExtra("source", "attlike")
                                    if (page != null) {
                                        AnalyticUtils.addPageSource(intent, null, page)
                                    }
                                    // The block runs after LoginActivity returns. It repeats the
                                    // logged-in logic below and reads the row at position again at
                                    // that time.
                                    IntentResultRequest(activity, intent) {
                                        if ((adapter?.getItem(position) as AttLike).liked) {
                                            viewModel.postAttLikeCancel(
                                                postId,
                                                from,
                                                rootPage,
                                                { result ->
                                                    data?.post?.attLiked = result.attLiked
                                                    data?.post?.attLikes = result.attLikes
                                                    updateLikes()
                                                },
                                                {
                                                    ToastUtils.showError(it)
                                                }
                                            )
                                        } else {
                                            viewModel.postAttLike(
                                                postId,
                                                (adapter?.getItem(position) as AttLike).id,
                                                from,
                                                rootPage,
                                                { result ->
                                                    // only liking someone else's post shows the toast
                                                    if (data?.post?.member?.id != AccountHolder.getUserId()) {
                                                        ToastUtils.show(context.resources.getString(R.string.att_toast))
                                                    }
                                                    // The result is applied only when both lists are
                                                    // present. A partial response leaves the shown state
                                                    // unchanged, while the cancel path writes the result
                                                    // without this check.
                                                    if (result.attLikes != null && result.attLiked != null) {
                                                        data?.post?.attLiked = result.attLiked
                                                        data?.post?.attLikes = result.attLikes
                                                        updateLikes()
                                                    }
                                                },
                                                {
                                                    ToastUtils.showError(it)
                                                }
                                            )
                                        }
                                    }.launch {}
                                }
                                // Returns so the logged-out click never also runs the direct
                                // request below.
                                return
                            }
                            // Logged in: a row already marked liked sends a cancel for the post,
                            // and any other row sends a like with that row's id.
                            if ((adapter?.getItem(position) as AttLike).liked) {
                                viewModel.postAttLikeCancel(
                                    postId,
                                    from,
                                    rootPage,
                                    { result ->
                                        data?.post?.attLiked = result.attLiked
                                        data?.post?.attLikes = result.attLikes
                                        updateLikes()
                                    },
                                    {
                                        ToastUtils.showError(it)
                                    }
                                )
                            } else {
                                viewModel.postAttLike(
                                    postId,
                                    (adapter?.getItem(position) as AttLike).id,
                                    from,
                                    rootPage,
                                    { result ->
                                        // only liking someone else's post shows the toast
                                        if (data?.post?.member?.id != AccountHolder.getUserId()) {
                                            ToastUtils.show(context.resources.getString(R.string.att_toast))
                                        }
                                        if (result.attLikes != null && result.attLiked != null) {
                                            data?.post?.attLiked = result.attLiked
                                            data?.post?.attLikes = result.attLikes
                                            updateLikes()
                                        }
                                    },
                                    {
                                        ToastUtils.showError(it)
                                    }
                                )
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            XlogHelper.logError("tryActionWithLogin", e)
                        }
                    }
                }
            })
        }
        adapter?.let {
            binding.attList.setAdapter(it)
        }
        updateLikes()
    }

    /**
     * Redraws the reaction image and list from data.post. Besides the bind, it is called after
     * each reaction result.
     */
    private fun updateLikes() {
        val post = data?.post
        val attLiked = post?.attLiked
        // The first chosen reaction's url becomes the image. If that url is null or empty, the
        // image is left as it was. With no chosen reactions, the default vector is shown.
        if (attLiked != null && attLiked.isNotEmpty()) {
            attLiked[0]?.url?.let { url ->
                if (url.isNotEmpty()) {
                    ImageLoader.loadUrlWithPlaceholder(
                        binding.detailOperationTail.attLike,
                        url
                    )
                }
            }
        } else {
            binding.detailOperationTail.attLike.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    R.drawable.ic_att_default,
                    null
                )
            )
        }
        post?.attLikes?.let {
            adapter?.setItems(it)
        }
        // mark the entries the current user has already chosen
        post?.attLikes?.forEach { like ->
            like.liked = false
            post.attLiked?.forEach {
                if (it.id == like.id) {
                    like.liked = true
                }
            }
        }
        adapter?.run {
            // The second setItems pushes the list again after its liked flags are set. A null
            // attLikes turns into an empty list here.
            setItems(post?.attLikes ?: arrayListOf())
        }
        // The strip hides when the adapter has no rows, for example when attLikes is null.
        binding.attList.visibility = if ((adapter?.count ?: 0) > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Hides the location line when the post has no positionSelect. Otherwise it shows the city, or
     * city and address.
     */
    private fun bindPosition(post: Post) {
        when (val pos = post.positionSelect) {
            null -> {
                binding.position.visibility = View.GONE
            }
            else -> {
                binding.position.visibility = View.VISIBLE
                // Example: city A with address A shows "A". City A with address B shows "A·B".
                // City A with a null or empty address shows "A" and no separator.
                if (pos.city == pos.address) {
                    binding.position.text = "${pos.city}"
                } else {
                    binding.position.text =
                        "${pos.city}${
                            if (pos.address?.isNotEmpty() == true) {
                                "·"
                            } else {
                                ""
                            }
                        }${pos.address ?: ""}"
                }
                binding.position.setOnClickListener {
                    // Read again at click time, so the launched activity gets the post's current
                    // position, not the one from bind time.
                    val pos1 = post.positionSelect
                    if (pos1 != null) {
                        launchPositionActivity(
                            context, pos1,
                            rootPage
                        )
                    }
                }
            }
        }
    }

    private fun bindOperations(item: DetailTail) {
        // Chat shows only when the post is not anonymous (anonymous != 1) and its mid differs from
        // the current user id. Example: a user's own post hides the chat button.
        binding.detailOperationTail.chatLayout.visibility = if (!(item.post.anonymous == 1 ||
                item.post.mid == AccountHolder.getUserId())
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.detailOperationTail.reviewLayout.visibility = View.VISIBLE
        binding.detailOperationTail.likeLayout.visibility = View.VISIBLE
        binding.detailOperationTail.shareLayout.visibility = View.VISIBLE
        // These listeners capture this bind's item, so the actions use the Post object bound here.
        binding.detailOperationTail.chatLayout.setOnClickListener {
            chat(item)
        }
        binding.detailOperationTail.likeLayout.setOnClickListener {
            like(item)
        }
        binding.detailOperationTail.reviewLayout.setOnClickListener {
            postReviewEvent()
        }
        binding.detailOperationTail.shareLayout.setOnClickListener {
            share(item)
        }
        onUpdateData(item)
    }

    /**
     * Three lambdas are handed to PostShareHelper.showPostMenu. The first confirms and deletes the
     * post, the second reports it with a chosen reason, and the third collects it.
     */
    private fun share(item: DetailTail) {
        PostShareHelper.showPostMenu(
            context,
            item.post,
            {
                BaseDialog.show(binding.detailOperationTail.shareLayout) {
                    // After deletion succeeds, the host is told in two ways. A DetailActivity is
                    // notified directly, and a PostDeleteEvent goes out on EventBus for other
                    // screens. Then the hosting activity is closed.
                    viewModel.postDelete(item.post.id, {
                        if (context is DetailActivity) {
                            (context as DetailActivity).onPostDeleted()
                        }
                        EventBus.getDefault().post(PostDeleteEvent(item.post.id))
                        (context as BaseMamaActivity).finish()
                    }, {
                        ToastUtils.showError(it)
                    })
                }
            },
            {
                ReportDialog.show(binding.detailOperationTail.share) { reason ->
                    viewModel.postReport(item.post.id, reason
                    , {
                            ToastUtils.show("举报成功")
                        }
                    , {
                            ToastUtils.show("举报失败")
                        }
                    )
                }
            },
            {
                // The view model passes null when collecting succeeds. Only then are favored and
                // the favors count updated locally.
                viewModel.postCollect(item.post.id, from, rootPage) { e ->
                    if (e == null) {
                        item.post.favored = 1
                        item.post.favors = (
                            (item.post.favors + 1).coerceAtLeast(0)
                        )
                        ToastUtils.show("收藏成功")
                    } else {
                        ToastUtils.show("收藏失败")
                    }
                }
            }
        )
    }

    /**
     * A nested class, not an inner one. It keeps the holder so it can read the holder's context
     * and private rootPage when a label is tapped.
     */
    class LabelClickListener internal constructor(
        private val adapterRef: LabelAdapter,
        private val holder: DetailTailHolder
    ) : ClickableAdapter.OnItemClickListener {
        override fun onItemClick(position: Int) {
            adapterRef.getItem(position).let {
                // The tapped row is cast to Label. A row of any other type would throw here.
                launchLabelActivity(holder.context, it as Label, holder.rootPage)
            }
        }
    }

    /**
     * A null or empty labelList hides the label area. Otherwise each bind builds a new
     * LabelAdapter with a click listener and installs it.
     */
    private fun bindLabels(post: Post) {
        post.labelList?.let {
            if (it.isNullOrEmpty()) {
                binding.labelLayout.visibility = View.GONE
            } else {
                binding.labelLayout.visibility = View.VISIBLE
                val labelAdapter = LabelAdapter(context)
                labelAdapter.setOnItemClickListener(LabelClickListener(labelAdapter, this))
                labelAdapter.setLabels(it)
                binding.labelLayout.setAdapter(labelAdapter)
                labelAdapter.notifyDataSetChanged()
            }
        } ?: kotlin.run {
            binding.labelLayout.visibility = View.GONE
        }
    }

    private fun chat(data: DetailTail) {
        // A post with no member returns early, so the tap does nothing.
        val member = data.post.member ?: return
        val activity = context
        val page = rootPage ?: "other"
        try {
            if (AuthManager.isLoggedIn()) {
                context?.let { chatContext ->
                    val intent = Intent(chatContext, MMessageChatActivity::class.java)
                    intent.putExtra("__intent_data", member)
                    AnalyticUtils.addPageSource(intent, null, rootPage)
                    // When Mama.getActivityFromContext finds no activity, NEW_TASK is added,
                    // because Android needs it to start an activity from a non-activity context.
                    if (Mama.getActivityFromContext(chatContext) == null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    // On API 16 and later, startActivity is called with a null options bundle,
                    // which behaves like the plain call in the other branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        chatContext.startActivity(intent, null)
                    } else {
                        chatContext.startActivity(intent)
                    }
                }
            } else {
                // Logged out: the chat opens only after login returns, and only if the host is a
                // FragmentActivity. Otherwise the tap does nothing.
                val host = Mama.getActivityFromContext(activity)
                if (host is FragmentActivity) {
                    val intent = Intent(activity, LoginActivity::class.java)
                        .putExtra("from", "")
                        .putExtra("source", "chat")
                    if (page != null) {
                        AnalyticUtils.addPageSource(intent, null, page)
                    }
                    // After login returns, context is read again and the same chat intent is built as
                    // in the logged-in branch.
                    IntentResultRequest(host, intent) {
                        context?.let { chatContext ->
                            val chatIntent = Intent(chatContext, MMessageChatActivity::class.java)
                            chatIntent.putExtra("__intent_data", member)
                            AnalyticUtils.addPageSource(chatIntent, null, rootPage)
                            if (Mama.getActivityFromContext(chatContext) == null) {
                                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                chatContext.startActivity(chatIntent, null)
                            } else {
                                chatContext.startActivity(chatIntent)
                            }
                        }
                    }.launch {}
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithLogin", e)
        }
    }

    /**
     * The like needs a login and also member.isreg == 1. If isreg is not 1, ProfileActivityNew is
     * opened first and the like toggles when it returns. Logged-out users go through login, and
     * then the same isreg check.
     */
    private fun like(item: DetailTail) {
        val activity = context
        val page = rootPage ?: "other"
        try {
            if (AuthManager.isLoggedIn()) {
                val profileContext = context
                try {
                    val member = AccountHolder.getMember()
                    if (member != null && member.isreg == 1) {
                        toggleLike(item)
                    } else {
                        val host = Mama.getActivityFromContext(profileContext)
                        if (host is FragmentActivity) {
                            IntentResultRequest(host, Intent(profileContext, ProfileActivityNew::class.java)) {
                                toggleLike(item)
                            }.launch {}
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    XlogHelper.logError("tryActionWithProfileMember", e)
                }
            } else {
                val host = Mama.getActivityFromContext(activity)
                if (host is FragmentActivity) {
                    val intent = Intent(activity, LoginActivity::class.java)
                        .putExtra("from", "")
                        .putExtra("source", "like")
                    if (page != null) {
                        AnalyticUtils.addPageSource(intent, null, page)
                    }
                    IntentResultRequest(host, intent) {
                        val profileContext = context
                        try {
                            val member = AccountHolder.getMember()
                            if (member != null && member.isreg == 1) {
                                toggleLike(item)
                            } else {
                                val profileHost = Mama.getActivityFromContext(profileContext)
                                if (profileHost is FragmentActivity) {
                                    IntentResultRequest(
                                        profileHost,
                                        Intent(profileContext, ProfileActivityNew::class.java)
                                    ) {
                                        toggleLike(item)
                                    }.launch {}
                                }
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            XlogHelper.logError("tryActionWithProfileMember", e)
                        }
                    }.launch {}
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithLogin", e)
        }
    }

    /**
     * The like is toggled locally before the request's result is known. Nothing is rolled back if
     * the request later fails.
     */
    private fun toggleLike(it: DetailTail) {
        it.post.liked = (
            if (it.post.liked == 1) {
                // Example: likes 5 and liked 1 becomes likes 4 and liked 0. A count already at 0
                // stays 0 because of the lower bound.
                it.post.likes = (
                    (it.post.likes - 1).coerceAtLeast(0L)
                )
                viewModel.postCancelLike(it.post.id, from, rootPage)
                0
            } else {
                viewModel.postLike(it.post.id, from, rootPage)
                it.post.likes = (
                    (it.post.likes + 1).coerceAtLeast(0L)
                )
                1
            }
        )
        // The owner is told first, then the buttons are redrawn from the changed post.
        actionCall(it.post)
        onUpdateData(it)
    }

    /**
     * Redraws the like state and the counts, and always reports that the update was handled.
     */
    override fun onUpdateData(data: DetailTail): Boolean {
        val likeLottie = binding.detailOperationTail.likeLottie
        // While the like animation is still running, only the static icon is hidden. The selected
        // state is set on a later call, once the animation has finished.
        if (!likeLottie.isAnimating) {
            binding.detailOperationTail.likeLottie.visibility = View.INVISIBLE
            binding.detailOperationTail.likeIcon.visibility = View.VISIBLE
            binding.detailOperationTail.like.isSelected = data?.post?.liked == 1
            binding.detailOperationTail.likeIcon.isSelected = data?.post?.liked == 1
        } else {
            binding.detailOperationTail.likeIcon.visibility = View.INVISIBLE
        }
        // Counts are floored at 0 before display. Example: likes -3 becomes 0, which shows the
        // fixed text, while 1200 is passed to NumberUtils.formatCount.
        val likes = data.post.likes.coerceAtLeast(0L)
        val reviews = data.post.reviews.coerceAtLeast(0L)
        val share = data.post.share.coerceAtLeast(0L)
        val favor = data.post.favors.coerceAtLeast(0)
        binding.detailOperationTail.like.text = if (likes < 1) "点亮" else NumberUtils.formatCount(likes)
        binding.detailOperationTail.review.text = if (reviews < 1) "评论" else NumberUtils.formatCount(reviews)
        binding.detailOperationTail.like.setSelected(data?.post?.liked == 1)
        return true
    }

    /**
     * Only posts a PostDetailLoginEvent on EventBus. Whatever subscribes to it handles the comment
     * action.
     */
    private fun postReviewEvent() {
        EventBus.getDefault().post(PostDetailLoginEvent())
    }

    override fun onViewAttachedToWindow() {
        super.onViewAttachedToWindow()
        // The isRegistered check matters because EventBus throws if the same subscriber is
        // registered twice, and attach can happen again for a recycled holder.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow()
        // Unregistering on detach means an off-screen holder no longer reacts to PostIdEvent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, so toggleLike can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(postEvent: PostIdEvent) {
        data?.let {
            // Only an event whose postId matches the bound post toggles the like. Events for other
            // posts are ignored, and so is any event that arrives before the first bind, since
            // data is null then.
            if (this@DetailTailHolder.postId == postEvent.postId) {
                toggleLike(it)
            }
        }

    }
}
