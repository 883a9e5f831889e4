/*
 * Builds spannable member text: a name, an optional official badge, and a relation badge chosen by
 * attStatus, each badge being an appended "#" character with an image span over it.
 * addReviewRelation is the shared step that appends the relation badge and its click span.
 * setMemberName and bindRelationIcon call it after any name and official text, so the badge is
 * always the last character. A tap on the badge either goes through handleFollowClick to
 * FollowHelper or runs a callback from the caller. ViewHelper.enableSpanClick is applied to each
 * TextView that receives these spans.
 */
package com.dorririo.matuan

import android.content.Context
import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Relation
import unnamed.FollowHelper
import unnamed.ImageSpan
import unnamed.Logger
import unnamed.ViewHelper

/**
 * Appends one relation badge for attStatus 1, 2 or 3, using the 20-suffixed drawable when style is
 * 2 and the plain one otherwise. A null relation or any other status leaves builder unchanged. The
 * image and click spans cover only the appended character and exclude their end, so text appended
 * afterwards would fall outside them; the badge therefore has to be added last.
 */
fun addReviewRelation(
        relation: Relation?,
        builder: SpannableStringBuilder,
        context: Context,
        needLogin: Boolean = true,
        style: Int = 0,
        memberClick: () -> Unit = { }
) {
    relation?.let {
        when (it.attStatus) {
            1 -> {
                builder.append("#")
                val iconSpan = ImageSpan(context, if (style == 2) R.drawable.ic_follow_20 else R.drawable.ic_follow).apply {
                    // The first padding argument is 2 dp converted with the system display
                    // metrics, e.g. 2 × density 3.0 = 6 px, truncated by toInt.
                    setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt(), 0, 0, 0)
                }
                // The range length-1..length is exactly the "#" just appended; with
                // INCLUSIVE_EXCLUSIVE, text added at its end is not absorbed.
                builder.setSpan(iconSpan, builder.length - 1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // The click span uses the same one-character range as the image, so only a tap on
                // the badge reaches it.
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        if (needLogin) {
                            // attStatus is read from the relation at tap time, not when the span
                            // was built.
                            handleFollowClick(context, widget, it.attStatus)
                        } else {
                            memberClick.invoke()
                        }
                    }

                    // Skipping super leaves out the default link colour as well, and underline is
                    // turned off explicitly, so the badge is drawn with the TextView's own paint.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, builder.length - 1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // Same steps as status 1, but with the follower drawables.
            2 -> {
                builder.append("#")
                val iconSpan = ImageSpan(context, if (style == 2) R.drawable.ic_follower_20 else R.drawable.ic_follower).apply {
                    setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt(), 0, 0, 0)
                }
                builder.setSpan(iconSpan, builder.length - 1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        if (needLogin) {
                            handleFollowClick(context, widget, it.attStatus)
                        } else {
                            memberClick.invoke()
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, builder.length - 1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // Same steps again, with the mufollow drawables.
            3 -> {
                builder.append("#")
                val iconSpan = ImageSpan(context, if (style == 2) R.drawable.ic_mufollow_20 else R.drawable.ic_mufollow).apply {
                    setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt(), 0, 0, 0)
                }
                builder.setSpan(iconSpan, builder.length - 1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        if (needLogin) {
                            handleFollowClick(context, widget, it.attStatus)
                        } else {
                            memberClick.invoke()
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                }, builder.length - 1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }
}

/**
 * Uses the system display metrics rather than a Context's, and the result is not rounded; at
 * density 2.0 it returns 12f.
 */
fun sixDpInPx(): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics)
}

/**
 * Status 3 is checked before isFollowed(). A null relation goes straight to the isFollowed()
 * check, and the last label is the fallback.
 */
fun Member.getRelationLabel(): CharSequence {
    return if (relation?.attStatus == 3) "互相关注"
    else if (isFollowed()) "已关注"
    else "关注"
}

/**
 * Replaces iconText's content with only the relation badge, always in style 0 and with login
 * handling. A null relation hides the view. A relation whose status is not 1–3 leaves the view
 * visible with empty text.
 */
fun bindRelationIcon(context: Context, iconText: TextView, relation: Relation?, member: Member? = null) {
    ViewHelper.enableSpanClick(iconText)
    relation?.let {
        val builder = SpannableStringBuilder("")

        addReviewRelation(relation, builder, context)

        iconText.text = builder

        Logger.d("span_icon", builder)

        iconText.visibility = View.VISIBLE
    } ?: kotlin.run {
        iconText.visibility = View.GONE
    }
}

/**
 * A null name becomes empty text. Only isofficial == 1 adds the 16-size badge, with 4 dp padding,
 * and no click span is set.
 */
fun Member.buildOfficialName(context: Context): CharSequence {
    val builder = SpannableStringBuilder(name ?: "")

    if (isofficial == 1) {
        builder.append("#")
        val officialIcon = ImageSpan(context, R.drawable.ic_official_16).apply {
            setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt(), 0, 0, 0)
        }
        builder.setSpan(officialIcon, builder.length - 1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    return builder
}

/**
 * Builds the name, then the official badge, then the relation badge, and sets the result on
 * nameText. officialLevel 0, 1 or 2 picks the 16, 18 or 20 icon with 4, 8 or 8 dp padding; any
 * other level adds no icon.
 */
fun setMemberName(context: Context, nameText: TextView, member: Member, relation: Relation? = null, officialLevel: Int = 0, relationStyle: Int = 0, needLogin: Boolean = true, memberClick: () -> Unit = {}) {
    val builder = SpannableStringBuilder(member.name ?: "")

    if (member.isofficial == 1) {
        when (officialLevel) {
            0 -> {
                builder.append("#")
                val iconSpan = ImageSpan(context, R.drawable.ic_official_16).apply {
                    setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt(), 0, 0, 0)
                }
                builder.setSpan(iconSpan, builder.length - 1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            1 -> {
                builder.append("#")
                val iconSpan = ImageSpan(context, R.drawable.ic_official_18).apply {
                    setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).toInt(), 0, 0, 0)
                }
                builder.setSpan(iconSpan, builder.length - 1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            2 -> {
                builder.append("#")
                val iconSpan = ImageSpan(context, R.drawable.ic_official_20).apply {
                    setPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).toInt(), 0, 0, 0)
                }
                builder.setSpan(iconSpan, builder.length - 1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

    // This span covers the name and any official badge. It is set before the relation badge is
    // appended, so a tap on the name always calls memberClick, while the relation badge keeps its
    // own span and may go to handleFollowClick instead.
    builder.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            memberClick.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }, 0, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

    // relationStyle becomes addReviewRelation's style, so only the value 2 selects the 20-size
    // relation icons.
    addReviewRelation(relation, builder, context, needLogin, relationStyle, memberClick)

    nameText.text = builder
    ViewHelper.enableSpanClick(nameText)
}

/**
 * Always uses the 18-size icon. A size of 0 means 4 dp converted to pixels; any other value is
 * used directly as the pixel padding, e.g. size 10 gives 10 px at any density.
 */
fun Member.buildOfficialNameSized(context: Context, size: Int = 0): CharSequence {
    val builder = SpannableStringBuilder(name ?: "")

    if (isofficial == 1) {
        builder.append("#")
        val officialIcon = ImageSpan(context, R.drawable.ic_official_18).apply {
            setPadding(if (size == 0) {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, Resources.getSystem().displayMetrics).toInt()
            } else size, 0, 0, 0)
        }
        builder.setSpan(officialIcon, builder.length - 1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    return builder
}

/**
 * Forwards the view and the tapped badge's attStatus unchanged to
 * FollowHelper.onRelationIconClick.
 */
fun handleFollowClick(context: Context, view: View, attStatus: Int) {
    FollowHelper.onRelationIconClick(context, view, attStatus)
}

/** Shows this text as a toast. */
fun String.mamaToast() {
    unnamed.ToastUtils.show(this)
}
