/*
 * Shows one root review of a post and its replies in a sheet, and lets the user reply, copy,
 * delete, report and post reviews from it. onSheetCreate binds the layout, builds the adapter and
 * requests the first page; loadReviews then fills the list with the root review, a spacer, a
 * header and the replies, and each later page uses the cursor of the last one. prepareReply points
 * the view model at the review being answered and may open the input through showInputLayout,
 * which first checks login, registration and the face_verify_mode setting. A submit from the input
 * controller goes to submitReview, which posts a ReviewEntry on EventBus. onSheetCreate must run
 * before any other method, because binding, viewModel and reviewAdapter are lateinit.
 */
package com.dorririo.matuan.ui.post.review.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvevio.network.ClientErrorException
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Review
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.dialog.ReviewOperateConfirmSheet
import com.dorririo.matuan.ui.post.entity.ReviewCreateResult
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.post.model.ReviewViewModel
import com.dorririo.matuan.ui.post.review.ReviewEmptyHolder
import com.dorririo.matuan.ui.verify.FaceVerifyActivity
import com.dorririo.matuan.upload.LocalMedia
import unnamed.AccountHolder
import unnamed.BaseActivity
import unnamed.BaseFlowAdapter
import unnamed.EmptyReviewItem
import unnamed.XlogHelper
import unnamed.GenderVerifyHelper
import unnamed.FlowAdapter
import unnamed.HeaderItem
import androidx.fragment.app.FragmentActivity
import unnamed.AnalyticUtils
import com.dorririo.matuan.databinding.ItemReviewDetailSheetBinding
import unnamed.LoadingDialog
import unnamed.Logger
import unnamed.LoginAction
import unnamed.IAnalyticPageView
import unnamed.PageSourceProvider
import unnamed.PushShowRecord
import unnamed.RecyclerItemTouchListener
import unnamed.ReportDialog
import unnamed.ReviewCallback
import unnamed.ReviewEntry
import unnamed.SubReviewPage
import unnamed.ReviewSheetView
import unnamed.SoftInputMonitor
import unnamed.SpaceItem
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import org.greenrobot.eventbus.EventBus
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * rid is the root review whose replies are listed, and topRid is the reply to focus, where 0 means
 * none. topRid is sent with each request, and the reply whose id matches it gets a reply prompt.
 * topicId and topRid are also handed to the item holders as adapter extras, and isWarm is copied
 * into the root review's pending flag.
 */
@SuppressLint(value = ["ViewConstructor"])
class ReviewDetailSheet(
    context: Context,
    private val pid: Long,
    private val rid: Long, // 根评论id
    private val topRid: Long = 0, // 传入的子评论id —— 自动弹框显示
    private val topicId: Long = 0,
    private val isWarm: Boolean = false
) : ReviewSheetView(context), IAnalyticPageView {

    /**
     * When true, prepareReply always opens the input, whatever its caller passes. This covers the
     * topRid match in loadReviews.
     */
    private var showKeyBoardForce: Boolean = false
    /**
     * Holds the most recent page result. Its cursor drives the next load-more, and its total lets
     * loadReviews skip a request when the list has nothing.
     */
    private var pageResult: SubReviewPage<Review>? = null
    private lateinit var viewModel: ReviewViewModel
    private lateinit var binding: ItemReviewDetailSheetBinding
    /**
     * Kept in a field so the exact same instance can be removed in onDetachedFromWindow and before
     * it is re-added.
     */
    private lateinit var onItemTouchListener: RecyclerItemTouchListener

    private lateinit var reviewAdapter: FlowAdapter

    /**
     * Created on first access and attached to the activity's content view, not to this sheet. It
     * therefore requires the context to resolve to an activity, and the !! throws if it does not.
     */
    private val inputController by lazy {
        val decorView = Mama.getActivityFromContext(context)!!.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
        ReviewDetailInputController
                .create(context)
                .apply {
                    attachTo(decorView)
                    setSubmitListener(object : ReviewDetailInputController.SubmitListener {
                        override fun onSubmit(content: String, medias: List<LocalMedia>) {
                            // Submitting is rejected when there is neither text nor media. For
                            // example, an empty string with one picture still submits.
                            if (content.isEmpty() && medias.isEmpty()) {
                                ToastUtils.show("内容不能为空")
                                return
                            } else {
                                submitReview(content, medias)
                            }
                        }
                    })
                }
    }

    /**
     * The layout is bound into binding in onSheetCreate through
     * ItemReviewDetailSheetBinding.bind(contentView).
     */
    override fun getLayoutId(): Int = R.layout.item_review_detail_sheet

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregisters the touch listener so the recycler does not keep delivering clicks to this
        // sheet after it leaves the window.
        binding.recycler.removeOnItemTouchListener(onItemTouchListener)
    }

    override fun onSheetCreate() {
        super.onSheetCreate()
        // The view model is scoped to the activity's ViewModelStore, so the context must be a
        // ViewModelStoreOwner or this cast throws.
        viewModel = ViewModelProvider(context as ViewModelStoreOwner).get(ReviewViewModel::class.java)
        binding = ItemReviewDetailSheetBinding.bind(contentView)
        onItemTouchListener = RecyclerItemTouchListener(context, binding.recycler, object : RecyclerItemTouchListener.OnItemClickListener {
            //评论，或者回复评论
            override fun onItemClick(view: View?, position: Int) {
                // Only Review rows start a reply. The root review, spacer, header and empty
                // placeholder rows return other types and are ignored.
                val item = reviewAdapter.getItem(position)
                if (item is Review) {
                    prepareReply(item, true)
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {
                // The long-press payload is read from the row view's tag, not from the adapter.
                // Rows whose tag is not a Review do nothing.
                val data = view?.tag
                if (data !is Review) return
                // Builds a label for reviews that have no text, from the first media item only.
                // Type 2 gives "[图片]", type 1 gives "[视频]", and anything else gives an empty
                // label.
                val mediaSize = data.mediaList?.size ?: 0
                var mediaContent = ""
                if (mediaSize > 0) {
                    val dataItem = data.mediaList?.get(0)
                    mediaContent = if (dataItem != null && dataItem.type == 2) {
                        "[图片]"
                    } else {
                        val dataItem1 = data.mediaList?.get(0)
                        if (dataItem1 != null && dataItem1.type == 1) {
                            "[视频]"
                        } else {
                            ""
                        }
                    }
                }
                // The second argument tells the sheet whether the review is the current user's
                // own. The preview shows "name：text", with the media label standing in when the
                // text is null or empty.
                ReviewOperateConfirmSheet.showSheet(binding.hintText,
                    data.mid == AccountHolder.getUserId(),
                    "${data.member?.name}：${if (!data.review.isNullOrEmpty()) data.review else mediaContent}") {
                    when (it) {
                        // The reply is posted to the hint view's message queue, so the input opens
                        // after the confirm sheet's callback has returned.
                        1 -> binding.hintText.post {
                            Logger.d("ReviewOperateConfirmSheet", "review")
                            prepareReply(data, true)
                        }
                        2 -> {
                            // Copying only happens when the review has text. Media-only reviews
                            // copy nothing and show no toast.
                            if (data.review != null) {
                                Mama.copyToClipboard(data.review.toString())
                                ToastUtils.show(context.getString(R.string.copy_review_success))
                            }
                        }
                        3 -> {
                            // The event is only sent for the user's own review. It carries the
                            // adapter position so a listener can locate the row.
                            if (data.mid == AccountHolder.getUserId()) {
                                val event = ReviewEntry(2, position, data)
                                event.source = "review_detail"
                                EventBus.getDefault().post(event)
                            }
                        }
                        // Reports the review's own pid and id with the chosen reason. The result
                        // is shown only as a toast.
                        4 ->
                            ReportDialog.show(binding.hintText) { reason ->
                                viewModel.reportReview(data.pid, data.id, reason, {
                                    ToastUtils.show("举报成功")
                                }, { throwable ->
                                    ToastUtils.show("举报失败")
                                })
                            }
                    }
                }
            }
        })

        // An empty listener still makes the empty view clickable, so it consumes taps instead of
        // passing them to views underneath.
        binding.viewEmpty.root.setOnClickListener { }

        binding.viewEmpty.emptyText.text = "内容不存在"
        binding.closeButton.setOnClickListener { dismiss() }
        reviewAdapter = createReviewAdapter()
        // The layout manager is given the application context rather than the activity.
        binding.recycler.layoutManager = LinearLayoutManager(context.applicationContext)
        binding.recycler.adapter = reviewAdapter

        // Removing before adding keeps the listener registered once, even if onSheetCreate runs
        // again on the same recycler.
        binding.recycler.removeOnItemTouchListener(onItemTouchListener)
        binding.recycler.addOnItemTouchListener(onItemTouchListener)

        // A null cursor requests the first page, which also brings the root review.
        loadReviews(null)

        binding.hintText.setOnClickListener { showInputLayout() }
        // Pull-to-refresh is off, so only load-more at the bottom triggers further requests, each
        // using the previous page's cursor.
        binding.refreshLayout.setEnableRefresh(false)
        binding.refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                loadReviews(pageResult?.cursor)
            }
        })

        // Registers the keyboard listener on the host activity. onSheetDestroy removes the same
        // lazy instance, so both calls refer to one object.
        SoftInputMonitor.getOrCreate(Mama.getActivityFromContext(context)).addListener(softInputMonitorListener)
        val decorView = Mama.getActivityFromContext(context)!!.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
    }

    override fun onSheetDestroy() {
        super.onSheetDestroy()
        // Tears down the view model request state, the input overlay and the keyboard listener.
        // This reverses what onSheetCreate and the lazy input controller set up.
        viewModel.release()
        inputController.onDismiss()
        inputController.unregisterScrollListener()
        SoftInputMonitor.getOrCreate(Mama.getActivityFromContext(context)).removeListener(softInputMonitorListener)
    }

    /**
     * Lazy so that registration and removal share one instance, which removeListener needs in
     * order to find it.
     */
    private val softInputMonitorListener by lazy {
        object : SoftInputMonitor.SoftInputCallback {
            override fun onSoftInputChanged(isSoftInputVisible: Boolean, softInputHeight: Int, screenHeight: Int) {
                // The placeholder input bar is hidden while the keyboard is up and shown again
                // when it closes.
                if (isSoftInputVisible) {
                    binding.defaultInput.visibility = View.GONE
                } else {
                    binding.defaultInput.visibility = View.VISIBLE
                }
                // The floating input stays visible while it holds text or media, even after the
                // keyboard closes. Otherwise its visibility follows the keyboard.
                inputController.updateVisibility(if (inputController.hasContent()) true else isSoftInputVisible, softInputHeight, screenHeight)
            }
        }
    }

    /**
     * Replaces all rows with the fixed prefix of root review (0), spacer (1) and header (2).
     * Replies are appended from position 3 on, which replaceReplyItem and removeReviewItem rely
     * on.
     */
    private fun setRootReviewData(review: Review) {
        val list = mutableListOf<Any>()
        review.pending = isWarm
        list.add(review)
        list.add(SpaceItem(0))
        list.add(HeaderItem(review))
        reviewAdapter.setItems(list)
        // The input opens automatically only when the root review is not itself a reply and has no
        // sub reviews, for example subReviewCount 0 with no parent.
        prepareReply(review, !review.hasParentReview() && review.subReviewCount == 0)
    }

    /**
     * Puts a newly created reply at position 3, directly under the header. If the list was exactly
     * the prefix plus the empty placeholder (4 rows), the placeholder is removed first so it does
     * not remain below the new reply.
     */
    fun replaceReplyItem(review: Review?) {
        if (review != null) {
            if (reviewAdapter.itemCount == 4) {
                if (reviewAdapter.items[3] is EmptyReviewItem) {
                    reviewAdapter.removeAt(3)
                }
            }
            reviewAdapter.insertItem(3, review)
        }
    }

    fun submitReview(content: String, medias: List<LocalMedia>) {
        // The loading dialog is dismissed in both callbacks, so it closes on success and on
        // failure alike.
        LoadingDialog.show(context)
        // The view model posts to whatever pid/rid prepareReply last set. The page source of the
        // activity, if it provides one, is passed along with "postdetail".
        viewModel.createReviewForCurrent(content, medias, object : ReviewCallback<ReviewCreateResult> {
            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                ToastUtils.show("评论发布失败")
                LoadingDialog.dismiss(context)
            }

            override fun onSuccess(data: List<ReviewCreateResult>, isLoadMore: Boolean) {
                LoadingDialog.dismiss(context)
                inputController.refreshGallery()
                // Only the first element of the result list is used, so an empty list would throw
                // here.
                val list = data[0]
                // The new review is announced on EventBus with position -1 rather than inserted
                // here. The list changes through whoever handles the event, for example by calling
                // replaceReplyItem.
                val event = ReviewEntry(1, -1, list.review)
                event.source = "review_detail"
                EventBus.getDefault().post(event)
                // Hides the input after posting, once the gallery has been refreshed to clear the
                // picked media.
                this@ReviewDetailSheet.inputController.hide()
                ToastUtils.show("评论发布成功")
                PushShowRecord.checkCommentPush(context)
            }
        }, (Mama.getActivityFromContext(context) as? PageSourceProvider)?.getPageSource()?.from, "postdetail")
    }

    /**
     * Registers one holder type for each kind of row: header, spacer, review and empty
     * placeholder. It also stores extras the holders can read, namely the focused reply id, the
     * topic id, a view source tag and the host page source.
     */
    fun createReviewAdapter(): FlowAdapter {
        val flowAdapter = FlowAdapter.Builder.with()
                .add(ReviewDetailHeaderHolder::class.java)
                .add(ReviewDetailSpaceHolder::class.java)
                .add(ReviewDetailViewHolder::class.java)
                .add(ReviewEmptyHolder::class.java)
                .build()
                .apply {
                    putExtra("__state_id", topRid)
                    putExtra("__intent_extra", topicId)
                    putExtra("__view_from", "reviewdetail")
                    putExtra("__post_from_page", (Mama.getActivityFromContext(context) as? PageSourceProvider)?.getPageSource()?.from)
                }

        // Review holders get a lifecycle holder only when the host is a BaseActivity. Under any
        // other activity they are left without one.
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<ReviewDetailViewHolder>() {
            override fun onViewHolderCreated(holder: ReviewDetailViewHolder) {
                super.onViewHolderCreated(holder)
                when (val activity = Mama.getActivityFromContext(context)) {
                    is BaseActivity -> {
                        holder.bindLifeHolder(AdapterLifeHolder(activity, activity, activity.visibilityTracker))
                    }
                }
            }
        })

        return flowAdapter
    }

    /**
     * Removes a reply row. When only the three prefix rows remain, an empty placeholder is put
     * back at position 3.
     */
    fun removeReviewItem(position: Int) {
        reviewAdapter.removeAt(position)
        if (reviewAdapter.itemCount == 3) {
            ArrayList<Any>().add(EmptyReviewItem())
            reviewAdapter.insertItem(3, EmptyReviewItem())
        }
    }

    fun isShowKeyBoardForce(): Boolean {
        return showKeyBoardForce
    }

    fun loadReviews(cursor: String?) {
        // A load-more after a page whose total is 0 is closed immediately without a request. A
        // null cursor, meaning a first load, always goes through.
        if (cursor != null && pageResult != null && pageResult!!.total == 0) {
            Mama.finishRefreshOrLoad(binding.refreshLayout)
            return
        }
        viewModel.getReviewDetail(pid, rid, topRid, cursor, object : ReviewCallback<SubReviewPage<Review>> {
            override fun onError(throwable: Throwable) {
                Mama.finishRefreshOrLoad(binding.refreshLayout)
                Logger.d("review_sub_list", "fail ${throwable.message}")
                // Only this server error code shows the empty view. Other failures just stop the
                // loading indicator and leave the list unchanged.
                if (throwable is ClientErrorException && throwable.errCode() == 103) {//内容不存在
                    binding.viewEmpty.root.visibility = View.VISIBLE
                }
            }

            override fun onSuccess(data: List<SubReviewPage<Review>>, isLoadMore: Boolean) {
                // Any successful load hides the empty view that a previous error may have shown.
                binding.viewEmpty.root.visibility = View.GONE
                Mama.finishRefreshOrLoad(binding.refreshLayout)
                val pageResult = data[0]
                this@ReviewDetailSheet.pageResult = pageResult
                // The root review prefix is rebuilt only on a first load. Pages after that only
                // append replies.
                if (!isLoadMore && pageResult.rootReview != null) {
                    setRootReviewData(pageResult.rootReview!!)
                }
                // A page with no replies appends one EmptyReviewItem instead of nothing.
                if (pageResult.reviews.isNullOrEmpty()) {
                    val list = ArrayList<Any>()
                    list.add(EmptyReviewItem())
                    reviewAdapter.appendItems(list)
                } else {
                    reviewAdapter.appendItems(pageResult.reviews!!)
                    pageResult.reviews!!.forEach { review ->
                        if (topRid != 0L && topRid == review.id) {
                            prepareReply(review, isShowKeyBoardForce() || !review.hasParentReview() && review.subReviewCount == 0)
                        }
                    }
                }
            }
        })
    }

    /**
     * Sets both the hint bar and the floating editor to "回复@name:". It also points the view
     * model's pid/rid at this review so the next submitReview replies to it.
     */
    fun prepareReply(review: Review, showKeyBoard: Boolean) {
        binding.hintText.hint = "回复@${review.member?.name}:"
        inputController.editText.hint = binding.hintText.hint
        viewModel.setPid(review.pid)
        viewModel.setRid(review.id)
        // prepareReply passes false to showInputLayout, which marks the open as automatic rather
        // than a tap.
        if (isShowKeyBoardForce() || showKeyBoard) {
            showInputLayout(false)
        }
    }

    /**
     * isForceShow is true for a user tap on the hint bar and false for automatic opens from
     * prepareReply. Nothing happens unless the context resolves to a BaseActivity.
     */
    fun showInputLayout(isForceShow: Boolean = true) {
        when (val activity = Mama.getActivityFromContext(context)) {
            is BaseActivity -> {
                try {
                    // A logged-in user with isreg == 1 can type right away. With isreg != 1 the
                    // profile screen is launched first, and a logged-out user goes through the
                    // login screen first.
                    if (AuthManager.isLoggedIn()) {
                        try {
                            val member = AccountHolder.getMember()
                            if (member != null && member.isreg == 1) {
                                // When the face_verify_mode setting is 1, an automatic open stops
                                // silently, so the verification flow only starts from a tap.
                                if (!isForceShow && MamaConfig.localConfig?.opt("face_verify_mode") as? Int == 1) {
                                    return
                                }
                                try {
                                    Logger.d("faceVerifyResult", MamaConfig.localConfig?.opt("face_verify_mode") as? Int)
                                    // Any value other than the Int 1 opens the keyboard directly,
                                    // including a missing or non-Int setting, since the safe cast
                                    // yields null. The value 1 shows the gender dialog and then
                                    // launches FaceVerifyActivity, with the keyboard opened in the
                                    // LoginAction continuation.
                                    if (MamaConfig.localConfig?.opt("face_verify_mode") as? Int != 1) {
                                        binding.defaultInput.visibility = View.GONE
                                        inputController.showKeyboard()
                                    } else {
                                        val verifyActivity = Mama.getActivityFromContext(activity)
                                        if (verifyActivity != null) {
                                            GenderVerifyHelper.showGenderDialog(verifyActivity) {
                                                if (verifyActivity is FragmentActivity) {
                                                    LoginAction(verifyActivity, Intent(activity, FaceVerifyActivity::class.java)) {
                                                        binding.defaultInput.visibility = View.GONE
                                                        inputController.showKeyboard()
                                                    }.launch { }
                                                }
                                            }
                                        }
                                    }
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                    XlogHelper.logError("tryActionWithVerifyFace", e)
                                }
                            } else {
                                val profileActivity = Mama.getActivityFromContext(activity)
                                if (profileActivity is FragmentActivity) {
                                    // For an unregistered member, the profile screen is launched
                                    // through LoginAction, and its continuation repeats the same
                                    // face_verify_mode gate before opening the keyboard.
                                    LoginAction(profileActivity, Intent(activity, ProfileActivityNew::class.java)) {
                                        if (!isForceShow && MamaConfig.localConfig?.opt("face_verify_mode") as? Int == 1) {
                                            return@LoginAction
                                        }
                                        try {
                                            Logger.d("faceVerifyResult", MamaConfig.localConfig?.opt("face_verify_mode") as? Int)
                                            if (MamaConfig.localConfig?.opt("face_verify_mode") as? Int != 1) {
                                                binding.defaultInput.visibility = View.GONE
                                                inputController.showKeyboard()
                                            } else {
                                                val verifyActivity = Mama.getActivityFromContext(activity)
                                                if (verifyActivity != null) {
                                                    GenderVerifyHelper.showGenderDialog(verifyActivity) {
                                                        if (verifyActivity is FragmentActivity) {
                                                            LoginAction(verifyActivity, Intent(activity, FaceVerifyActivity::class.java)) {
                                                                binding.defaultInput.visibility = View.GONE
                                                                inputController.showKeyboard()
                                                            }.launch { }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (e: Throwable) {
                                            e.printStackTrace()
                                            XlogHelper.logError("tryActionWithVerifyFace", e)
                                        }
                                    }.launch { }
                                }
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            XlogHelper.logError("tryActionWithProfileMember", e)
                        }
                    } else {
                        val loginActivity = Mama.getActivityFromContext(activity)
                        if (loginActivity is FragmentActivity) {
                            // The login screen is opened with source "comment" and page source
                            // "postdetail". Its continuation reads the member again and then
                            // follows the same registration and face verification branches as a
                            // logged-in user.
                            val intent = Intent(activity, LoginActivity::class.java).putExtra("from", "").putExtra("source", "comment")
                            AnalyticUtils.addPageSource(intent, null, "postdetail")
                            LoginAction(loginActivity, intent) {
                                try {
                                    val member = AccountHolder.getMember()
                                    if (member != null && member.isreg == 1) {
                                        if (!isForceShow && MamaConfig.localConfig?.opt("face_verify_mode") as? Int == 1) {
                                            return@LoginAction
                                        }
                                        try {
                                            Logger.d("faceVerifyResult", MamaConfig.localConfig?.opt("face_verify_mode") as? Int)
                                            if (MamaConfig.localConfig?.opt("face_verify_mode") as? Int != 1) {
                                                binding.defaultInput.visibility = View.GONE
                                                inputController.showKeyboard()
                                            } else {
                                                val verifyActivity = Mama.getActivityFromContext(activity)
                                                if (verifyActivity != null) {
                                                    GenderVerifyHelper.showGenderDialog(verifyActivity) {
                                                        if (verifyActivity is FragmentActivity) {
                                                            LoginAction(verifyActivity, Intent(activity, FaceVerifyActivity::class.java)) {
                                                                binding.defaultInput.visibility = View.GONE
                                                                inputController.showKeyboard()
                                                            }.launch { }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (e: Throwable) {
                                            e.printStackTrace()
                                            XlogHelper.logError("tryActionWithVerifyFace", e)
                                        }
                                    } else {
                                        val profileActivity = Mama.getActivityFromContext(activity)
                                        if (profileActivity is FragmentActivity) {
                                            LoginAction(profileActivity, Intent(activity, ProfileActivityNew::class.java)) {
                                                if (!isForceShow && MamaConfig.localConfig?.opt("face_verify_mode") as? Int == 1) {
                                                    return@LoginAction
                                                }
                                                try {
                                                    Logger.d("faceVerifyResult", MamaConfig.localConfig?.opt("face_verify_mode") as? Int)
                                                    if (MamaConfig.localConfig?.opt("face_verify_mode") as? Int != 1) {
                                                        binding.defaultInput.visibility = View.GONE
                                                        inputController.showKeyboard()
                                                    } else {
                                                        val verifyActivity = Mama.getActivityFromContext(activity)
                                                        if (verifyActivity != null) {
                                                            GenderVerifyHelper.showGenderDialog(verifyActivity) {
                                                                if (verifyActivity is FragmentActivity) {
                                                                    LoginAction(verifyActivity, Intent(activity, FaceVerifyActivity::class.java)) {
                                                                        binding.defaultInput.visibility = View.GONE
                                                                        inputController.showKeyboard()
                                                                    }.launch { }
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (e: Throwable) {
                                                    e.printStackTrace()
                                                    XlogHelper.logError("tryActionWithVerifyFace", e)
                                                }
                                            }.launch { }
                                        }
                                    }
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                    XlogHelper.logError("tryActionWithProfileMember", e)
                                }
                            }.launch { }
                        }
                    }
                } catch (e: Throwable) {
                    // An exception anywhere in the chain is logged, and the input stays closed.
                    e.printStackTrace()
                    XlogHelper.logError("tryActionWithLogin", e)
                }
            }
        }
    }

    /**
     * Stored when the sheet is told its root page name, but nothing in this class reads it.
     */
    private var rootPageHashName: String? = null

    override fun setRootPageHashName(name: String?) {
        rootPageHashName = name
    }

    /**
     * Has effect only for prepareReply calls made after it is set, including those from a page
     * that arrives later in loadReviews.
     */
    fun setShowKeyBoardForce(v: Boolean) {
        showKeyBoardForce = v
    }
}
