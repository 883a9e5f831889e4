/*
 * Binds one Review into a row of the review detail list: the author line with badge icons and a
 * tappable profile link, the post time, the like count, optional reply-prefixed text, an image
 * grid and exposure tracking. Extras read from the parent adapter supply the page origin, the page
 * source, the highlighted state id and a tracking id. Liking first passes login and profile
 * checks, then flips local state, calls the shared ReviewViewModel and posts an EventBus event.
 * Two observable delegated properties restyle the like button and the row background whenever
 * `liked` or `rid` is assigned.
 */
package com.dorririo.matuan.ui.post.review.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Review
import com.dorririo.matuan.addReviewRelation
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.media.image.PostImageAdapter
import com.dorririo.matuan.ui.post.model.ReviewViewModel
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.util.launchMemberActivity
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import org.json.JSONObject
import unnamed.DateFormatter
import unnamed.LoginAction as ForResultRequest
import unnamed.ImageSpan as IconSpan
import unnamed.ImageLoader
import unnamed.ViewHelper
import com.dorririo.matuan.databinding.ItemReviewDetailViewBinding
import unnamed.AnalyticUtils
import unnamed.NumberUtils
import unnamed.AccountHolder
import unnamed.ReviewEntry
import unnamed.ReviewUpdateType
import unnamed.XlogHelper
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import org.greenrobot.eventbus.EventBus

class ReviewDetailViewHolder(view: View) : BaseMamaViewHolder<Review>(view) {
    /**
     * Read once per holder from the adapter extras; the nullable cast yields null when the extra
     * is missing, and later uses replace null with "other".
     */
    private val rootPage by lazy { parentAdapter.getExtra("__view_from") as String? }
    private val from by lazy { parentAdapter.getExtra("__post_from_page") as String? }
    private lateinit var binding: ItemReviewDetailViewBinding
    private lateinit var gridAdapter: PostImageAdapter
    /**
     * Scoped to the context cast as ViewModelStoreOwner, so all rows in the same owner share one
     * ReviewViewModel; the cast throws if the context is not an owner.
     */
    private val viewModel: ReviewViewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner).get(
            ReviewViewModel::class.java
        )
    }

    /**
     * Every assignment runs LikedProperty.afterChange, which sets the like button's selected
     * state.
     */
    private var liked: Boolean by LikedProperty(false)
    /**
     * Every assignment runs RidProperty.afterChange, which recolors the row background.
     */
    private var rid: Long by RidProperty(0L)

    init {
        // The binding is created once per holder, so the lateinit field is set before any bind.
        binding = ItemReviewDetailViewBinding.bind(view)
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun onBindData(data: Review) {
        this.itemView.tag = data
        // ObservableProperty calls afterChange even when the value is unchanged, so this
        // assignment recolors the background on every bind and resets the highlight of a recycled
        // row.
        rid = parentAdapter.getLongExtra("__state_id", 0L)
        // A fresh adapter is created on every bind, so no image state carries over from the
        // previous review.
        gridAdapter = PostImageAdapter()
        ImageLoader.loadAvatar(binding.avatar, data.member)
        binding.name.text = buildAuthorName(data)
        ViewHelper.enableSpanClick(binding.name)
        listOf(binding.avatar).forEach { avatar ->
            avatar.setOnClickListener {
                data.member?.let { member ->
                    launchMemberActivity(context, member, data.anonymous, rootPage)
                }
            }
        }
        // ct is in seconds and the formatter takes milliseconds, so a ct of 5 becomes 5000.
        binding.createTime.text = DateFormatter.format(data.ct * 1000L)
        // A count of zero or less shows a fixed placeholder label instead of a number.
        binding.like.text =
            if (data.likes > 0) NumberUtils.formatCount(data.likes.toLong()) else "点亮"
        // Any non-zero isLiked value counts as liked.
        liked = data.isLiked != 0
        binding.like.setOnClickListener {
            like(data)
        }
        // The marker and its text are shown only for the review whose id equals the state id
        // extra.
        binding.markView.visibility = if ((data.id == parentAdapter.getLongExtra("__state_id", 0L))) View.VISIBLE else View.GONE
        binding.markText.visibility = if ((data.id == parentAdapter.getLongExtra("__state_id", 0L))) View.VISIBLE else View.GONE
        if (data.review != null) {
            binding.expandText.visibility = View.VISIBLE
            binding.expandText.setText(buildContentText(data))
            ViewHelper.enableSpanClick(binding.expandText)
        } else {
            binding.expandText.visibility = View.GONE
        }
        val tracking = JSONObject()
        tracking.put("pid", data.pid)
        tracking.put("rid", data.id)
        tracking.put("tid", parentAdapter.getLongExtra("__intent_extra", 0L))
        gridAdapter.setUp(from, rootPage, "review", tracking)
        binding.gridImages.setAdapter(gridAdapter)
        val images = data.mediaList
        if (images?.isNotEmpty() == true) {
            binding.gridImages.visibility = View.VISIBLE
            val netImages = arrayListOf<Image>()
            val uriList = arrayListOf<Uri>()
            // Type 2 items go to the grid and also add their source URL to uriList; type 1 items
            // go only to the grid; all other types are skipped.
            for (item in images) when (item.type) {
                2 -> {
                    netImages.add(item)
                    item.source?.let {
                        uriList.add(Uri.parse(it.url))
                    }
                }
                1 -> netImages.add(item)
                else -> {
                }
            }
            // A lone image is sized before the data is set; two or more use the grid's own layout.
            if (netImages.size == 1)
                PostImageAdapter.sizeSingleImage(binding.gridImages, netImages)
            binding.gridImages.setImagesData(netImages)
        } else {
            binding.gridImages.visibility = View.GONE
        }
        // With 4 items the divider is shown; with 3 or fewer it is INVISIBLE, so its space is
        // kept.
        binding.divider.visibility = if (parentAdapter.itemCount > 3) View.VISIBLE else View.INVISIBLE
        // The header is shown only while the review is pending.
        binding.warmHeader.visibility = if (!data.pending) View.GONE else View.VISIBLE
        val exposureData = hashMapOf<String, String>()
        exposureData["cur_page"] = rootPage ?: "other"
        exposureData["from_page"] = from ?: "other"
        // Each exposure key falls back to "other" when its extra is missing.
        data.bindExposure(itemView, lifeHolder, exposureData)
    }

    /**
     * Each badge is a "#" character appended and then covered by an icon span spanning only that
     * last character, so the name text itself is never replaced.
     */
    private fun buildAuthorName(review: Review): CharSequence {
        val authorName = SpannableStringBuilder(review.member?.name ?: "")
        if (review.isAuthor != 0) {
            authorName.append("#")
            authorName.setSpan(
                IconSpan(context, R.drawable.ic_author).also {
                    it.setPadding(dp2px(4f), 0, 0, 0)
                },
                authorName.length - 1, authorName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        if (review.member?.isofficial == 1) {
            authorName.append("#")
            authorName.setSpan(
                IconSpan(context, R.drawable.ic_official_16).also {
                    it.setPadding(dp2px(4f), 0, 0, 0)
                },
                authorName.length - 1, authorName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // Added after the badges, so the profile click covers the name and both icons.
        authorName.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                openAuthorProfile()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, 0, authorName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Called after the click span; because that span is INCLUSIVE_EXCLUSIVE, text appended
        // here falls outside the click range.
        addReviewRelation(
            review.relation,
            authorName,
            context
        )
        return authorName
    }

    /**
     * Builds the optional reply prefix followed by the review text.
     */
    private fun buildContentText(review: Review): SpannableStringBuilder {
        val contentText = SpannableStringBuilder()
        if (!review.sname.isNullOrEmpty()) {
            val text = review.sname!!
            contentText.append("回复 $text: ")
            val color = ContextCompat.getColor(context, R.color.CH_3)
            // The prefix is a two-character word and a space, so the name starts at offset 3; for
            // the name "ab" the span covers 3..5 and leaves ": " uncolored.
            contentText.setSpan(
                ForegroundColorSpan(color),
                3,
                text.length + 3,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            contentText.setSpan(object : ClickableSpan() {
                override fun onClick(p0: View) {
                    // A Member is built with only its id set, which is enough to open the profile.
                    val member = Member()
                    member.id = review.smid
                    launchMemberActivity(
                        context,
                        member,
                        data.sAnonymous,
                        rootPage
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, 3, text.length + 3, Spanned.SPAN_INTERMEDIATE)
        }
        // When review text is null, only the prefix, if any, is returned.
        val text = review.review
        if (text != null) {
            contentText.append(text)
        }
        return contentText
    }

    /**
     * Returns false for every review.
     */
    override fun onUpdateData(data: Review): Boolean {
        return false
    }

    override fun onRecycle() {
        super.onRecycle()
        // Undoes the exposure binding made in onBindData for the review leaving this holder.
        data.resetExposure()
    }

    private fun openAuthorProfile() {
        data.member?.let {
            launchMemberActivity(context, it, data.anonymous, rootPage)
        }
    }

    // Liking needs a logged-in user with a completed profile; otherwise the
    // matching screen is opened first and the like is applied on its result.
    private fun like(data: Review) {
        val fromSource = rootPage ?: "other"
        // Reads the current state from the button rather than from data, then flips it; the count
        // is clamped, so unliking at 0 likes gives -1, which becomes 0. The data is updated before
        // the server call so the local copy and the posted event already show the new state.
        val toggle: () -> Unit = {
            liked = !binding.like.isSelected
            val count = (data.likes + if (liked) 1 else -1).coerceAtLeast(0)
            binding.like.text = if (count > 0) NumberUtils.formatCount(count.toLong()) else "点亮"
            data.likes = count
            if (liked) {
                data.isLiked = 1
                viewModel.likeReview(
                    data.pid,
                    data.id,
                    from,
                    rootPage
                )
            } else {
                data.isLiked = 0
                viewModel.cancelLike(
                    data.pid,
                    data.id
                )
            }
            val event = ReviewEntry(
                4,
                -1,
                data
            ).also {
                // Fixed source and state codes are attached to the event posted to EventBus.
                it.source = ReviewUpdateType.typeAll
                it.state = 1002
            }
            EventBus.getDefault().post(event)
        }
        // Only a member with isreg == 1 toggles at once; otherwise the profile screen is opened
        // and toggle runs from the request's callback.
        val toggleWithProfile: () -> Unit = {
            try {
                val member = AccountHolder.getMember()
                if (member != null && member.isreg == 1) {
                    toggle()
                } else {
                    val activity = Mama.getActivityFromContext(context)
                    // If the context does not resolve to a FragmentActivity activity, nothing happens and the
                    // like is dropped.
                    if (activity is FragmentActivity) {
                        ForResultRequest(activity, Intent(context, ProfileActivityNew::class.java)) {
                            toggle()
                        }.launch { }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                XlogHelper.logError("tryActionWithProfileMember", e)
            }
        }
        // A logged-out user goes through login first, then the profile check, so up to two screens
        // can open before the toggle runs.
        try {
            if (AuthManager.isLoggedIn()) {
                toggleWithProfile()
            } else {
                val activity = Mama.getActivityFromContext(context)
                if (activity is FragmentActivity) {
                    val intent = Intent(context, LoginActivity::class.java)
                        .putExtra("from", "")
                        .putExtra("source", "like")
                    AnalyticUtils.addPageSource(intent, null, fromSource)
                    ForResultRequest(activity, intent) {
                        toggleWithProfile()
                    }.launch { }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithLogin", e)
        }
    }

    /**
     * Replaces the whole item background with a solid color: pink_brown when selected, transparent
     * otherwise.
     */
    private fun setHighlighted(select: Boolean) {
        val color = when (select) {
            true -> R.color.pink_brown
            else -> R.color.transparent
        }
        itemView.background = ColorDrawable(ContextCompat.getColor(context, color))
    }

    private inner class LikedProperty(initialValue: Boolean) :
        ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // Reads liked, which already holds newValue at this point.
            binding.like.isSelected = liked
        }
    }

    private inner class RidProperty(initialValue: Long) : ObservableProperty<Long>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Long, newValue: Long) {
            // Compares with the id of the review currently bound to this holder.
            setHighlighted(rid == data.id)
        }
    }
}
