/*
 * Toggles the like on the review shown in the holder. The current state is read from the selected
 * flag of the lightReview view, not from a field on the review. The new count and selection are
 * written to the views before the review view model is asked to like or unlike. Registered members
 * toggle at once; others go through LoginAction toward the profile screen, with the same toggle as
 * its trailing block. Throwables are printed and logged, not rethrown.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.content.Context
import android.content.Intent
import com.dorririo.matuan.Mama
import com.dorririo.matuan.TryActionWithProfileMemberErrorHandler as TryActionWithProfileMember
import com.dorririo.matuan.api.entity.Review
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import unnamed.NumberUtils
import unnamed.LoginAction
import unnamed.LoginResult
import unnamed.AccountHolder
import unnamed.XlogHelper
import androidx.fragment.app.FragmentActivity

class LikeReviewAction(
    private val holder: TuanPostViewHolder,
    private val review: Review
) : kotlin.jvm.functions.Function1<LoginResult, kotlin.Unit> {
    override fun invoke(it: LoginResult) {
        val context: Context = holder.context
        try {
            val profile = AccountHolder.getMember()
            // only registered members act directly; others complete their profile first
            if (profile !== null && profile.isreg == 1) {
                // Selected means already liked, so a tap on a selected view unlikes and a tap on
                // an unselected one likes.
                val like = !holder.binding.lightReview.isSelected
                if (like) {
                    // Liking adds one; the zero clamp only changes a count that was already below
                    // -1.
                    review.likes =
                            maxOf(
                                review.likes + 1, 0
                            )
                } else {
                    // Unliking is clamped at zero, so a count of 0 stays at max(-1, 0) = 0.
                    review.likes =
                            maxOf(
                                review.likes - 1, 0
                            )
                }
                // A positive count is shown formatted by NumberUtils; zero shows a fixed text
                // label instead of a number.
                holder.binding.lightCount.setText(
                    if (review.likes > 0) NumberUtils.formatCount(
                        review.likes.toLong()
                    ) else "点亮"
                )
                // The selection is flipped here, so the next tap reads the new state even before
                // the view-model call returns.
                holder.binding.lightReview.setSelected(like)
                if (like) {
                    holder.reviewViewModel.likeReview(
                        review.postId,
                        review.reviewId,
                        holder.trackInfo,
                        holder.pageSource
                    )
                } else {
                    // unlikeReview takes only the two ids, with no track info or page source.
                    holder.reviewViewModel.unlikeReview(
                        review.postId,
                        review.reviewId
                    )
                }
            } else {
                // When the context does not resolve to a FragmentActivity activity, the tap does nothing.
                val activity = Mama.getActivityFromContext(context)
                val fragmentActivity: FragmentActivity?
                if (activity is FragmentActivity) {
                    fragmentActivity = activity
                } else {
                    fragmentActivity = null
                }
                if (fragmentActivity !== null) {
                    LoginAction(
                        fragmentActivity,
                        Intent(
                            context,
                            ProfileActivityNew::class.java
                        )
                    ) {
                        // The selected flag is read again when the block runs, so the toggle
                        // follows the view state at that moment, not at the time of the tap.
                        val likeReview = !holder.binding.lightReview.isSelected
                        if (likeReview) {
                            review.likes =
                                    maxOf(
                                        review.likes + 1, 0
                                    )
                        } else {
                            review.likes =
                                    maxOf(
                                        review.likes - 1, 0
                                    )
                        }
                        holder.binding.lightCount.setText(
                            if (review.likes > 0) NumberUtils.formatCount(
                                review.likes.toLong()
                            ) else "点亮"
                        )
                        // The selection is written after the count text, which matches the order
                        // in the direct branch.
                        holder.binding.lightReview.setSelected(likeReview)
                        if (likeReview) {
                            holder.reviewViewModel.likeReview(
                                review.postId,
                                review.reviewId,
                                holder.trackInfo,
                                holder.pageSource
                            )
                        } else {
                            holder.reviewViewModel.unlikeReview(
                                review.postId,
                                review.reviewId
                            )
                        }
                    }.launch(TryActionWithProfileMember)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            // Because the views change before the view-model call, a throw from likeReview or
            // unlikeReview leaves the new count and selection on screen.
            XlogHelper.logError("tryActionWithProfileMember", e)
        }
    }
}
