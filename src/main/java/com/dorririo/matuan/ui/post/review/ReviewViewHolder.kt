/*
 * Binds one Review into a list row and turns the user's gestures on it into replies, likes,
 * copy/report actions and profile launches. The row shows the avatar, a name line with badges, the
 * time, an expandable text, a media grid, and either up to two inline replies or a pending-reply
 * summary. onBindData must run first: it sets the lateinit viewModel and the adapter-derived state
 * (highlighted id, post extra) that later clicks depend on. onUpdateData is the shared refresh
 * path for the like count, like state and reply area. Outcomes leave the row either as ReviewEntry
 * events posted on the default EventBus or as ReviewViewModel calls.
 */
package com.dorririo.matuan.ui.post.review

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dorririo.matuan.addReviewRelation
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Review
import com.dorririo.matuan.tryActionWithLogin
import com.dorririo.matuan.tryActionWithProfileMember
import com.dorririo.matuan.ui.dialog.ReviewOperateConfirmSheet
import com.dorririo.matuan.ui.media.image.PostImageAdapter
import com.dorririo.matuan.ui.post.model.ReviewViewModel
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.ui.widget.expand.ExpandableTextView
import com.dorririo.matuan.util.launchMemberActivity
import org.json.JSONObject
import unnamed.AccountHolder
import androidx.core.content.ContextCompat
import unnamed.DateFormatter
import org.greenrobot.eventbus.EventBus
import unnamed.ImageLoader
import unnamed.ImageSpan
import unnamed.ViewHelper
import unnamed.NumberUtils
import com.dorririo.matuan.databinding.ItemReviewViewBinding
import unnamed.ReviewEntry
import unnamed.ReviewUpdateType
import unnamed.ReportDialog
import unnamed.ToastUtils
import com.dorririo.matuan.Mama
import kotlin.properties.Delegates

class ReviewViewHolder(view: View) : BaseMamaViewHolder<Review>(view) {


    /**
     * Bound once per holder to the view passed in, so every rebind reuses the same child views.
     */
    private val binding: ItemReviewViewBinding = ItemReviewViewBinding.bind(view)

    // 点赞
    private var liked by Delegates.observable(false) { _, _, newValue ->
        binding.like.isSelected = newValue
    }

    /**
     * Delegates.observable runs the callback on every assignment, even when the value is
     * unchanged, so each bind recolours the row; e.g. an adapter extra __state_id of 42 highlights
     * only the row whose review id is 42.
     */
    private var rid by Delegates.observable(0L) { _, _, newValue ->
        setSelectedBackground(newValue == data.id)
    }

    /**
     * Assigned in onBindData; a like or report before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ReviewViewModel

    /**
     * One adapter per holder, reused across binds; onBindData calls setUp on it again each time
     * with the current review's ids.
     */
    private var imageAdapter = PostImageAdapter()

    /**
     * Lazy, so it is read from the parent adapter once per holder; a later change to that extra is
     * not seen by this holder.
     */
    private val rootPage by lazy { parentAdapter.getExtra("__view_from") as String? }

    private val fromPage by lazy {
        parentAdapter.getExtra("__post_from_page") as String?
    }

    /**
     * Refreshed on every bind; when it is non-empty, likeReview posts an extra ReviewEntry(0, 0,
     * null) before the profile check.
     */
    private var postExtra: String? = ""


    /**
     * Builds a preview as "name：" plus the text, or a placeholder taken from the first media
     * item's type (2 gives "[图片]", 1 gives "[视频]", otherwise empty). For example, a review with
     * null text whose first media has type 2 gives "name：[图片]".
     */
    fun showOperateSheet() {
        val msg = "${data.member?.name}：" + if (data.review?.isNotEmpty() == true) {
            data.review
        } else if (data.mediaList?.run { count() > 0 && get(0)?.type == 2 } == true) {
            "[图片]"
        } else if (data.mediaList?.run { count() > 0 && get(0)?.type == 1 } == true) {
            "[视频]"
        } else {
            ""
        }

        // The boolean is true only when the review's mid equals the logged-in user id. The
        // callback codes map 1 to reply with keyboard, 2 to copy, 3 to a type-2 ReviewEntry tagged
        // post_detail, and 4 to the report dialog.
        ReviewOperateConfirmSheet.showSheet(itemView, data.mid == AccountHolder.getUserId(), msg) {
            when (it) {
                1 -> postReplyEvent(true)
                // With null text, choosing copy does nothing and shows no toast.
                2 -> if (data.review != null) {
                    Mama.copyToClipboard(data.review!!)
                    ToastUtils.show(context.getString(com.dorririo.matuan.R.string.copy_review_success))
                }
                3 -> EventBus.getDefault().post(ReviewEntry(2, -1, data).apply { source = "post_detail" })
                4 -> ReportDialog.show(itemView) { reason ->
                    viewModel.reportReview(data.pid, data.id, reason, { ToastUtils.show("举报成功") }, { ToastUtils.show("举报失败") })
                }
            }
        }
    }


    /**
     * Posts a type-16 ReviewEntry whose state marks whether the keyboard is forced (1003) or not
     * (1004). The reply button and sheet option pass true; single taps on the row or text pass
     * false.
     */
    fun postReplyEvent(isKeyboardForce: Boolean = false) {
        val event = ReviewEntry(
            16,
            -1,
            data
        )
        event.state =
            if (isKeyboardForce) 1003 else 1004
        EventBus.getDefault().post(event)
    }

    /**
     * 跳转到用户主页
     */
    fun openAuthorProfile() {
        // Does nothing when the review has no member.
        data.member?.let {
            launchMemberActivity(context, it, data.anonymous, rootPage)
        }
    }

    /**
     * The parameter shadows the holder's data and is the object mutated. The toggle runs only
     * after both the login check and the profile-member check pass.
     */
    fun likeReview(data: Review) {
        val context = getContext()
        // Falls back to "other" when the adapter has no __view_from extra.
        val _rootPage = rootPage ?: "other"

        context.tryActionWithLogin("", "like", _rootPage) {

            if (!postExtra.isNullOrEmpty()) {
                EventBus.getDefault().post(ReviewEntry(0, 0, null))
            }

            context.tryActionWithProfileMember {
                // Toggles from the button's selected state, not from data.isLiked; the liked
                // observer then re-selects the button to match.
                liked = !binding.like.isSelected
                // The count is clamped at zero. For example, likes 0 followed by an unlike gives
                // -1, which becomes 0, and the button shows "点亮".
                val likesCount = ((data.likes) + if (liked) 1 else -1)
                    .coerceAtLeast(0)
                binding.like.text =
                    if (likesCount > 0) NumberUtils.formatCount(likesCount.toLong()) else "点亮"
                data.likes = likesCount
                if (liked) {
                    data.isLiked = 1
                    viewModel.likeReview(
                        data.pid,
                        data.id,
                        fromPage,
                        rootPage
                    )
                } else {
                    data.isLiked = 0
                    viewModel.cancelLike(data.pid, data.id)
                }

                // 发通知
                val event = ReviewEntry(
                    4,
                    -1,
                    data
                )
                // This row is already updated; the event names the other list (warm or normal),
                // whose copy of the review takes the new like state.
                event.source =
                    if (data.pending) ReviewUpdateType.typeNormal else ReviewUpdateType.typeWarm
                // Posted after the model and ViewModel are updated, so receivers read the new
                // likes and isLiked from the same Review object.
                event.state = 1002
                EventBus.getDefault().post(event)
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindData(data: Review) {
        // Casts context to ViewModelStoreOwner, so a non-owner context throws ClassCastException.
        // The provider returns one ReviewViewModel per owner, which all rows under that owner
        // share.
        viewModel = ViewModelProvider(context as ViewModelStoreOwner).get(ReviewViewModel::class.java)
        // Reset on each bind so the highlight follows whichever id the adapter holds now.
        rid = parentAdapter.getLongExtra("__state_id", 0L)
        postExtra = parentAdapter.getExtra("__intent_extra_post") as String?
        ImageLoader.loadAvatar(binding.avatar, data.member)
        binding.name.text = buildNameText(data)
        ViewHelper.enableSpanClick(binding.name)
        listOf(binding.avatar).forEach {
            it.setOnClickListener {
                data.member?.let { member ->
                    launchMemberActivity(context, member, data.anonymous, rootPage)
                }
            }
        }
        // ct is in seconds and is converted to milliseconds; e.g. a ct of 60 is passed as 60000.
        binding.createTime.text = DateFormatter.format(data.ct * 1000L)

        //点亮
        binding.like.setOnClickListener {
            likeReview(data)
        }

        //回复
        binding.replyButton.setOnClickListener {
            postReplyEvent(true)
        }

        // A single tap on the text replies without forcing the keyboard, and a long press opens
        // the operate sheet. Double tap does nothing here, although the toggle labels mention it.
        if (data.review != null) {
            binding.expandText.visibility = View.VISIBLE
            binding.expandText.setText(data.review)
            binding.expandText.maxCollapsedLines = 6
            binding.expandText.setToggleTextColor(com.dorririo.matuan.R.color.CT_6)
            binding.expandText.setTextColor(com.dorririo.matuan.R.color.CT_2)
            binding.expandText.setToggleText("[双击展开]")
            binding.expandText.setUnExpandText("双击收起")
            binding.expandText.setAllTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            binding.expandText.setAllLineSpacing(1f, 1.3f)
            binding.expandText.setExpandableAction(object : ExpandableTextView.ExpandListener {
                override fun onExpandStateChanged(expand: Boolean) {}

                override fun onTextClick() {
                    postReplyEvent(false)
                }

                override fun onTextDoubleClick() {}

                override fun onTextLongClick() {
                    showOperateSheet()
                }
            })
        } else {
            binding.expandText.visibility = View.GONE
        }
        // Tracking payload for the image adapter: post id, review id, and the tid adapter extra (0
        // when absent).
        val report = JSONObject()
        report.put("pid", data.pid)
        report.put("rid", data.id)
        report.put("tid", parentAdapter.getLongExtra("__intent_extra", 0L))
        imageAdapter.setUp(fromPage, rootPage, "review", report)
        binding.gridImages.setAdapter(imageAdapter)
        val mediaList = data.mediaList
        // Only media types 2 and 1 go into the grid; items of any other type are skipped.
        if (!mediaList.isNullOrEmpty()) {
            binding.gridImages.visibility = View.VISIBLE
            val images = ArrayList<Image>()
            val uris: MutableList<Uri> = mutableListOf()
            for (it in mediaList) {
                if (it.type == 2) {
                    images.add(it)
                    it.origin?.let {
                        uris.add(Uri.parse(it.url))
                    }
                } else if (it.type == 1) {
                    images.add(it)
                }
            }

            // A single item gets dedicated sizing before its data is set.
            if (images.size == 1) {
                PostImageAdapter.sizeSingleImage(binding.gridImages, images)
            }
            binding.gridImages.setImagesData(images)
        } else {
            binding.gridImages.visibility = View.GONE
        }


        // Shares the refresh path so a full bind and a partial update render likes and replies the
        // same way.
        onUpdateData(data)


        // 双击点赞。长按弹操作面板
        itemView.setOnTouchListener { v, event ->
            gestureDetector.onTouchEvent(event)
            true
        }

        // Pending reviews show the warm header, and in bindSubReviewArea they also get the reply
        // summary layout.
        binding.warmHeader.isVisible = data.pending

        // 上报曝光事件
        data.bindExposure(itemView, lifeHolder, hashMapOf("cur_page" to (rootPage ?: "other"), "from_page" to (fromPage ?: "other")))
    }

    @SuppressLint("SetTextI18n")
    override fun onUpdateData(data: Review): Boolean {
        data.subReview


        // Keeps the reply container from taking clicks, so the clickable spans inside its text
        // views handle them.
        binding.subReview.isClickable = false
        bindSubReviewArea(data)


        binding.like.text = if (data.likes > 0) NumberUtils.formatCount(data.likes.toLong()) else "点亮"
        // Any non-zero isLiked counts as liked.
        liked = data.isLiked != 0
        return true
    }

    /**
     * Each badge is a "#" placeholder drawn over by an image span. For example, "Ann" as author
     * and official becomes "Ann##": the author icon covers 3..4, the official icon covers 4..5,
     * and the profile click span covers 0..5.
     */
    private fun buildNameText(review: Review): CharSequence {
        val aName = review.member?.name ?: ""
        val ssb = SpannableStringBuilder(aName)
        if (review.isAuthor != 0) {
            ssb.append("#")
            val span = ImageSpan(context, com.dorririo.matuan.R.drawable.ic_author)
            span.setPadding(dp2px(4.0f), 0, 0, 0)
            ssb.setSpan(
                span,
                ssb.length - 1,
                ssb.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        if (review.member?.isofficial == 1) {
            ssb.append("#")
            val span = ImageSpan(context, com.dorririo.matuan.R.drawable.ic_official_16)
            span.setPadding(dp2px(4.0f), 0, 0, 0)
            ssb.setSpan(
                span,
                ssb.length - 1,
                ssb.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // Captured before addReviewRelation, so anything that call appends lies outside the
        // profile click span.
        val length = ssb.length
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openAuthorProfile()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        addReviewRelation(
            review.relation,
            ssb,
            context
        )
        return ssb
    }


    /**
     * Produces "A回复B：text"; the "回复B" part appears only when sname is non-empty, and null text is
     * treated as empty.
     */
    private fun buildSubReviewText(review: Review): CharSequence {
        val aName = review.member?.name ?: ""
        val ssb = SpannableStringBuilder()
        appendAuthorName(
            ssb,
            aName,
            review.member?.id ?: 0,
            review.isAuthor != 0,
            review.anonymous
        )
        if (review.sname.isNullOrEmpty().not()) {
            ssb.append("回复")
            appendAuthorName(
                ssb,
                review.sname ?: "",
                review.smid,
                review.sIsAuthor != 0,
                review.sAnonymous
            )
        }
        ssb.append("：")
        ssb.append(review.review ?: "")
        return ssb
    }

    /**
     * Replaces the whole background with a new ColorDrawable, so any background set in the layout
     * is lost.
     */
    fun setSelectedBackground(select: Boolean) {
        itemView.background = ColorDrawable(ContextCompat.getColor(context, if (select) com.dorririo.matuan.R.color.CH_Light else com.dorririo.matuan.R.color.transparent))

    }

    private fun bindSubReviews(review: Review) {
        val subReviews = review.subReview
        binding.subReview.visibility = View.VISIBLE
        // Only sizes 1 and 2 show inline replies; any other size, including null, hides both
        // lines.
        when (subReviews?.size) {
            1 -> {
                binding.subReview1.visibility = View.VISIBLE
                binding.subReview2.visibility = View.GONE
                binding.subReview1.text = buildSubReviewText(subReviews[0])
                binding.subReview1.let { ViewHelper.enableSpanClick(it) }

            }
            2 -> {
                binding.subReview1.visibility = View.VISIBLE
                binding.subReview2.visibility = View.VISIBLE
                binding.subReview1.text = buildSubReviewText(subReviews[0])
                binding.subReview2.text = buildSubReviewText(subReviews[1])
                binding.subReview1.let { ViewHelper.enableSpanClick(it) }
                binding.subReview2.let { ViewHelper.enableSpanClick(it) }
            }
            else -> {
                binding.subReview1.visibility = View.GONE
                binding.subReview2.visibility = View.GONE
            }
        }

        // Reads the holder's data. For example, subReviewCount 5 with two shown replies displays
        // "共5条回复", while a count equal to the shown size hides the line.
        if (data.subReviewCount > (data.subReview?.size ?: 0)) {

            binding.reply.visibility = View.VISIBLE
            binding.reply.text =
                "共${data.subReviewCount}条回复"
        } else {
            binding.reply.visibility = View.GONE
        }
    }


    /**
     * The cases are checked in order. A pending review with replies always gets the summary
     * layout, even when it has a reply list. Otherwise an empty or null list hides both areas.
     */
    private fun bindSubReviewArea(review: Review) {

        // The list comes from the holder's data, while pending and the count come from the
        // parameter.
        val subReviews = data.subReview

        when {
            review.pending && review.subReviewCount > 0 -> {
                binding.subReview.visibility = View.GONE
                binding.subReviewWarmLayout.visibility = View.VISIBLE
                binding.replyAll.text =
                    "共${review.subReviewCount}条回复"
            }
            subReviews.isNullOrEmpty() -> {
                binding.subReviewWarmLayout.visibility = View.GONE
                binding.subReview.visibility = View.GONE
            }
            else -> {
                binding.subReviewWarmLayout.visibility = View.GONE
                binding.subReview.visibility = View.VISIBLE
                binding.subReview1.visibility = View.VISIBLE
                binding.subReview2.visibility = View.VISIBLE
                // Hidden here first so that bindSubReviews decides whether the total-count line
                // appears.
                binding.reply.visibility = View.GONE
                bindSubReviews(review)
            }
        }


    }


    /**
     * Returns without appending when the builder or the name is null. For example, on "Ann" an
     * author name "Bo" appends "Bo#": the colour and click spans cover 3..6, and the icon replaces
     * "#" at 5..6.
     */
    private fun appendAuthorName(
        ssb: SpannableStringBuilder?,
        name: String?,
        mid: Long,
        isAuthor: Boolean,
        anonymous: Int
    ) {
        if (ssb == null || name == null) return
        val start = ssb.length
        val nameColor = ContextCompat.getColor(context, com.dorririo.matuan.R.color.CH_3)

        ssb.append(if (isAuthor) name + "#" else name)
        val end = ssb.length
        ssb.setSpan(
            ForegroundColorSpan(nameColor),
            start,
            end,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The launched Member carries only the id; its other fields keep Member()'s
                // defaults.
                launchMemberActivity(context, Member().apply {
                    id = mid
                },
                    anonymous,
                    rootPage
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, start, ssb.length, Spannable.SPAN_COMPOSING)
        if (isAuthor) {
            val span = ImageSpan(context, com.dorririo.matuan.R.drawable.ic_author)
            span.setPadding(dp2px(4.0f), 0, dp2px(2.0f), 0)
            ssb.setSpan(
                span,
                ssb.length - 1,
                ssb.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }


    /**
     * Created with the holder; each callback reads data when the gesture fires, so it acts on the
     * latest bound review. Single tap is confirmed only after the double-tap timeout, so a double
     * tap likes without also posting a reply.
     */
    private val gestureDetector = GestureDetector(context,
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                likeReview(data)
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                super.onLongPress(e)
                showOperateSheet()
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                postReplyEvent(false)
                return true
            }

        })

    /**
     * Pairs with bindExposure in onBindData, so a recycled row stops tracking the review it last
     * showed.
     */
    override fun onRecycle() {
        super.onRecycle()

        data.resetExposure()
    }
}
