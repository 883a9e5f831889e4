/*
 * Runs the pregnancy-guide tab: a header shows either a pregnancy banner with a downloaded Lottie
 * animation or an image banner, and below it a five-column tag grid switches between a recommended
 * list (bibleRecAdapter in bibleRecList) and a per-tag list (flowAdapter in bibleList), with one
 * list visible at a time. onViewCreated wires the views and adapters, then ends with autoRefresh;
 * the refresh listener calls loadConfig, whose success goes to bindConfig and then onTagLoaded.
 * onTagLoaded asks BibleViewModel for data, and the view model answers through the listener
 * methods here: both onDataLoaded overloads, onEndReached, onError and onRecLoadError. The fields
 * currentTag, previousTag and initialTag, together with the flags tagLoadPending, needReloadRec,
 * tagClicked and isRefreshing, decide which request onTagLoaded makes, and onTagLoaded clears most
 * of those flags. binding and the adapters are lateinit, so no callback may arrive before
 * onViewCreated has set them up.
 */
package com.dorririo.matuan.ui.tabs

import android.animation.ValueAnimator
import android.app.ContextProvider
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.google.android.material.appbar.AppBarLayout
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.bible.holder.BibleFreshEndHolder
import com.dorririo.matuan.ui.bible.holder.BibleFreshHolder
import com.dorririo.matuan.ui.bible.holder.BiblePostNewHolder
import com.dorririo.matuan.ui.bible.holder.BibleTagHolder
import com.dorririo.matuan.ui.bible.model.BibleViewModel
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder
import com.dorririo.matuan.ui.post.review.ReviewEmptyHolder
import com.dorririo.matuan.ui.tabs.event.FlowObserver
import com.dorririo.matuan.util.launchClickActivity
import com.dorririo.matuan.util.launchPublishActivityInBible
import java.io.FileInputStream
import unnamed.FlowAdapter
import unnamed.TagModel
import unnamed.ImageLoader
import unnamed.BaseFlowAdapter
import unnamed.Logger
import com.dorririo.matuan.databinding.FragmentTabBibleBinding
import androidx.lifecycle.Observer
import unnamed.TagSelectDialog
import unnamed.BibleEndMarker
import unnamed.DataChunk
import unnamed.BibleDividerItem
import com.liulishuo.okdownload.DownloadListener
import unnamed.MediaDownloader
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.liulishuo.okdownload.DownloadTask
import unnamed.ContextUtils
import unnamed.ToastUtils
import unnamed.BibleDataListener
import unnamed.BasePageFragment
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import unnamed.PregnancyTips
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.BibleConfig
import unnamed.ImageSpan as MarginImageSpan
import androidx.core.content.ContextCompat

/**
 * Acts as both the per-tag data listener (BibleDataListener) and the recommended-list listener
 * (LoadListener), so the view model reports all results back into this fragment.
 */
class TabBibleFragment : BasePageFragment(), BibleDataListener<Post>, BibleViewModel.LoadListener {
    /**
     * Taken from the ViewModelStore of the hosting context, so other fragments in the same
     * activity share the same instance; onViewCreated calls reset on it before any load.
     */
    private lateinit var viewModel: BibleViewModel
    /**
     * Set in onViewCreated; reading it before then throws UninitializedPropertyAccessException,
     * and every callback below reads it.
     */
    lateinit var binding: FragmentTabBibleBinding
    /**
     * Stays 0 until adjustTopMargins stores the real status-bar height in pixels; the banner
     * margins and the app-bar offset listener add or subtract it.
     */
    private var statusBarHeight = 0

    // 妈妈经验宝典话题列表
    private lateinit var flowAdapter: FlowAdapter

    // 推荐妈妈经验宝典话题列表
    private lateinit var bibleRecAdapter: FlowAdapter

    // 话题标签流式布局
    private lateinit var tagAdapter: FlowAdapter

    // 推荐妈妈经验宝典流式布局数据观察者
    private var bibleFlowObserver: FlowObserver? = null

    // 妈妈经验宝典话题流式布局数据观察者
    private var flowObserver: FlowObserver? = null

    // 经验宝典配置接口数据模型
    var bibleConfig: BibleConfig? = null

    // 当前Tag标签
    private var currentTag: TagModel? = null

    // 前一个Tag标签
    private var previousTag: TagModel? = null

    // 初始Tag标签
    private var initialTag: TagModel? = null

    //标签列表
    private var tagList: List<TagModel>? = null

    // 是否正在刷新
    private var isRefreshing = false

    // 刷新经验宝典推荐列表
    private var needReloadRec = false

    // 刷新推荐列表标记
    private var tagClicked = false

    // 刷新宝典Tag标签
    private var tagLoadPending = false

    // 孕期信息Lottie数据
    private var lottieUrl = ""

    // 選中的標籤索引
    private var selectedTagIndex = -1

    /**
     * Only hiding the page does anything here: both refresh-layout indicators are finished, so a
     * request still running leaves no spinner behind. Becoming visible does only what super does.
     */
    override fun onVisibilityChanged(visibility: Boolean) {
        super.onVisibilityChanged(visibility)
        if (!visibility) {
            binding.refreshLayout.finishLoadMore()
            binding.refreshLayout.finishRefresh()
        }
    }

    /**
     * Does nothing until the first bindConfig has stored a config, so the first load always starts
     * from autoRefresh in onViewCreated. Later shows set isRefreshing, so when onTagLoaded runs
     * for the recommended tag it calls refreshIfExpired instead of refreshData.
     */
    override fun onPageShown() {
        if (bibleConfig == null) {
            return
        }
        isRefreshing = true
        loadConfig()
    }

    /**
     * Errors from per-tag list requests. When currentTag has a real id (not the -1 that selectTag
     * gives a cleared "more" entry) and that id equals viewModel.lastPosition, the loaded list
     * stays and only a toast appears; otherwise the list is emptied and the error view is shown.
     */
    override fun onError(err: Throwable) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        binding.refreshLayout.setEnableRefresh(true)
        if (currentTag?.tagId != -1 && currentTag?.tagId == viewModel.lastPosition) {
            updateEmptyState(false)
            ToastUtils.show(err.message)
        } else {
            // Clearing first leaves flowAdapter empty, so the next updateEmptyState(false) makes
            // emptyView visible, and showError then fills it.
            flowAdapter.clearItems()
            updateEmptyState(false)
            ToastUtils.show(err.message)
            binding.emptyView.showError("暂时没有经验宝典哟", err)
        }
    }

    /** 手动刷新*/
    fun requestRefresh() {
        if (bibleConfig == null) return
        // Makes the next onTagLoaded call refreshData as well, when the current tag is not the
        // recommended one; onTagLoaded clears the flag each time it runs.
        tagLoadPending = true
        loadConfig()
    }

    /** 重新刷新我的经验宝典推荐列表 */
    fun requestReloadRec() {
        // Acts only while no config has been bound yet. needReloadRec makes onTagLoaded rebuild
        // the recommended list through loadFirstData, and that happens only if bibleRecAdapter is
        // empty.
        if (bibleConfig == null) {
            needReloadRec = true
            loadConfig()
        }
    }

    /**
     * Results for the per-tag list. The recommended list is hidden and bibleList shown; append
     * adds a page and otherwise the list is replaced. updateEmptyState(false) then shows emptyView
     * when the result left the list empty.
     */
    override fun onDataLoaded(bibles: List<Post>, append: Boolean) {
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        binding.bibleRecList.visibility = View.GONE
        binding.bibleList.visibility = View.VISIBLE
        if (append) {
            flowAdapter.appendItems(bibles)
        } else {
            flowAdapter.setItems(bibles)
        }
        updateEmptyState(false)
    }

    /** 加载经验宝典配置 */
    fun loadConfig() {
        // On success the config and tag list go to bindConfig. On failure each list is checked
        // only if it is visible: an empty list is swapped for the error view, while a list that
        // still has items keeps them and hides the error view. A toast is shown in every failure
        // case.
        viewModel.loadData({ bibleConfig, tagsResult ->
            bindConfig(bibleConfig, tagsResult)
        }, { throwable ->
            Mama.finishRefreshOrLoad(binding.refreshLayout)
            if (binding.bibleRecList.visibility == View.VISIBLE) {
                if (bibleRecAdapter.isEmpty()) {
                    binding.bibleRecList.visibility = View.GONE
                    binding.emptyView.visibility = View.VISIBLE
                    binding.emptyView.showError("暂时没有经验宝典哟～", throwable)
                } else {
                    binding.emptyView.visibility = View.GONE
                }
            }
            if (binding.bibleList.visibility == View.VISIBLE) {
                if (flowAdapter.isEmpty()) {
                    binding.bibleList.visibility = View.GONE
                    binding.emptyView.visibility = View.VISIBLE
                    binding.emptyView.showError("暂时没有经验宝典哟～", throwable)
                } else {
                    binding.emptyView.visibility = View.GONE
                }
            }
            ToastUtils.showError(throwable)
        })
    }

    /** 根据Lottie地址解析并展示孕期信息 */
    fun loadLottie(lottiePath: String) {
        // Of all the download callbacks, only taskEnd does any work. It acts only when the task
        // completed or the same task was already busy, and only when task.url equals the current
        // lottieUrl. bindPregnancyBanner updates lottieUrl before starting each download.
        MediaDownloader.startDownload(lottiePath, object : DownloadListener {
            override fun taskStart(task: DownloadTask) {
            }

            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
                // SAME_TASK_BUSY is handled like COMPLETED, so the file is read either way.
                // Comparing task.url with lottieUrl drops downloads for an older URL once the
                // banner has moved on to a newer one.
                if ((cause == EndCause.COMPLETED || cause == EndCause.SAME_TASK_BUSY) && task.url == lottieUrl) {
                    val file = task.file
                    // A file that has been deleted from disk ends the callback without touching
                    // the animation view.
                    if (file != null && !file.exists()) return
                    try {
                        val lottie =
                            LottieCompositionFactory.fromJsonInputStream(FileInputStream(file), null).also {
                                it.addFailureListener(IgnoreErrorCallback())
                            }
                        lottie.addListener(object : LottieListener<LottieComposition> {
                            override fun onResult(result: LottieComposition?) {
                                // The assets folder is set before the composition is applied.
                                // playAnimation runs even when result is null, which replays
                                // whatever composition the view already holds. repeatCount was
                                // already set to INFINITE in bindPregnancyBanner.
                                binding.lottieImg.imageAssetsFolder = "/"
                                if (result != null) {
                                    binding.lottieImg.setComposition(result)
                                }
                                binding.lottieImg.playAnimation()
                            }
                        })
                    } catch (e: Exception) {
                        // Exceptions from opening the stream or building the task are logged under
                        // the fragment tag, or under the class name when the tag is null.
                        Logger.d(this@TabBibleFragment.tag ?: "TabBibleFragment", e)
                    }
                }
            }

            override fun connectTrialStart(task: DownloadTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {
            }

            override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
            }

            override fun connectTrialEnd(task: DownloadTask, code: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
            }

            override fun connectEnd(task: DownloadTask, blockIndex: Int, code: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
            }

            override fun fetchStart(task: DownloadTask, blockIndex: Int, currentOffset: Long) {
            }

            override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {
            }

            override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {

            }

            override fun fetchEnd(task: DownloadTask, blockIndex: Int, currentOffset: Long) {

            }

            override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {

            }
        })
    }

    override fun onFinish() {
        // Scrolls only the recommended list, and only when it is visible, because scrollToTop is
        // called without isBibleTop; the app bar then expands with animation.
        scrollToTop()
        binding.appbar.setExpanded(true, true)
    }

    /** 加载更多宝典 */
    fun loadMoreBibles() {
        // The recommended tag pages through viewModel.loadMore. Any other tag uses
        // loadMoreBibleList, whose callback ends the load-more indicator and passes its boolean to
        // setNoMoreData, so true stops further paging. If both tags are null, the ids compare
        // equal and loadMore runs.
        if (currentTag?.tagId == initialTag?.tagId) {
            viewModel.loadMore()
        } else {
            currentTag?.let { tag ->
                viewModel.loadMoreBibleList(tag, {
                    binding.refreshLayout.finishLoadMore(true)
                    binding.refreshLayout.setNoMoreData(it)
                }, this)
            }
        }
    }

    fun reloadRecBibles(lastTag: TagModel) {
        // Starts the recommended list again from its first page; the results come back through
        // onDataLoaded(result, type, page) or onRecLoadError.
        viewModel.loadFirstData(lastTag, this)
    }

    /** 切换Tag后加载经验宝典列表 */
    fun onTagLoaded(lastTag: TagModel) {
        // tagLoadPending comes from requestRefresh. For a non-recommended tag the recommended data
        // is refreshed here too, because the recommended branch below only runs when the
        // recommended tag is the one loaded.
        if (tagLoadPending && lastTag.tagId != initialTag?.tagId) {
            viewModel.refreshData(this)
        }
        tagLoadPending = false
        // Load more is turned back on for every tag load. onEndReached and the loadBibleList
        // callback may turn it off again.
        binding.refreshLayout.setEnableLoadMore(true)

        // 如果点击的是推荐经验宝典标签
        if (lastTag.tagId == initialTag?.tagId) {
            // Recommended tag. One branch is chosen, in this order: a tap shows the content
            // already loaded; a pending rebuild runs only when the list is empty; a page re-show
            // calls refreshIfExpired; anything else calls refreshData.
            currentTag = lastTag
            // 如果已选中推荐标签，已根据已有内容展示妈妈经验宝典推荐列表
            if (tagClicked) {
                // A tap on the recommended tag makes no request; it only switches the visible
                // list, shows the empty view if the recommended list has no items, and scrolls to
                // the top.
                updateEmptyState(true)
                scrollToTop()
                tagClicked = false
            } else {
                Logger.d("RecBibles", isRefreshing)
                // 重新加载经验宝典推荐列表
                if (needReloadRec) {
                    // While needReloadRec stays set and the recommended list has items, this
                    // branch does nothing, and the refreshIfExpired and refreshData branches are
                    // skipped as well.
                    if (bibleRecAdapter.itemCount == 0) {
                        Logger.d("TabBible", "重建")
                        reloadRecBibles(lastTag)
                        needReloadRec = false
                    }
                } else if (isRefreshing) {
                    // Cleared before the request, so only the first tag load after onPageShown
                    // uses refreshIfExpired.
                    isRefreshing = false
                    Logger.d("TabBible", "更换账号信息")
                    viewModel.refreshIfExpired(this)
                } else {
                    Logger.d("TabBible", "手动刷新")
                    // 更新经验宝典推荐列表
                    viewModel.refreshData(this)
                }
            }
        } else {
            tagClicked = false
            // Non-recommended tag. The callback's first argument turns load more on or off.
            // bibleList jumps to the top only when selectTag moved to a different tag (compared
            // with TagModel's !=) and the list already has items.
            viewModel.loadBibleList(lastTag, { isRefresh, _ ->
                binding.refreshLayout.setEnableLoadMore(isRefresh)
                if (previousTag != currentTag) {
                    var itemCount = 0
                    binding.bibleList.adapter?.let {
                        itemCount = it.itemCount
                    }
                    if (itemCount > 0) {
                        scrollToTop(true)
                    }
                }
            }, this)
        }
    }

    fun selectTag(lastTag: TagModel) {
        // An empty tag list returns here. For each entry, the one whose id matches is selected.
        // Every other entry is deselected, and if it is a "more" entry its id becomes -1 and its
        // name empty. If no entry matched, the last entry takes the picked tag. Example: ids [1,
        // 2, 3, more] and dialog pick 7 gives more → -1, then the last entry → id 7, selected.
        if (tagList?.isEmpty() == true) {
            return
        }
        var isContainTag = false
        val lastSize = tagList!!.size
        for (index in 0 until lastSize) {
            if (lastTag.tagId == tagList?.get(index)?.tagId) {
                isContainTag = true
                // A matching entry that is already selected is not sent to the adapter again;
                // every non-matching entry is always re-sent.
                if (tagList?.get(index)?.select == false) {
                    tagList?.get(index)?.select = true
                    tagAdapter.updateItem(index, tagList?.get(index))
                }
            } else {
                tagList?.get(index)?.select = false
                if (tagList?.get(index)?.more == true) {
                    tagList?.get(index)?.tagId = -1
                    tagList?.get(index)?.tagName = ""
                }
                tagAdapter.updateItem(index, tagList?.get(index))
            }
        }
        if (!isContainTag) {
            tagList?.get(tagList!!.size - 1)?.select = true
            // A picked tag with a null id is stored as 0.
            tagList?.get(tagList!!.size - 1)?.tagId = lastTag.tagId ?: 0
            tagList?.get(tagList!!.size - 1)?.tagName = lastTag.tagName
            tagAdapter.updateItem(tagList!!.size - 1, tagList?.get(tagList!!.size - 1))
        }
        // previousTag holds the old selection, so onTagLoaded can tell a real tag change from a
        // reload of the same tag.
        previousTag = currentTag
        currentTag = lastTag
        onTagLoaded(lastTag)
    }

    fun bindConfig(bibleConfig: BibleConfig, tagsResult: List<TagModel>?) {
        // Stored before anything else. From now on the guards in onPageShown and requestRefresh,
        // and the "more" dialog, can use it.
        this.bibleConfig = bibleConfig
        // A config with pregnancyTips shows the pregnancy layout and hides the web banner; a
        // config without it does the reverse. The two layouts get different header margins, 204dp
        // and 164dp.
        if (bibleConfig.pregnancyTips != null) {
            binding.webLayout.visibility = View.GONE
            binding.pregnancyLayout.visibility = View.VISIBLE
            bibleConfig.pregnancyTips?.let {
                bindPregnancyBanner(it)
            }
        } else {
            binding.webLayout.visibility = View.VISIBLE
            binding.pregnancyLayout.visibility = View.GONE
            bindBannerBg(bibleConfig)
        }
        if (bibleConfig.rankInfo?.desc?.isNotEmpty() == true) {
            binding.labelRank.text = bibleConfig.rankInfo?.desc
        }
        binding.myBibleCount.text = (bibleConfig.rankInfo?.myBibleCount.toString() + " 个")
        // Up to three avatar views are filled in order. An entry with an empty URL is skipped, so
        // its view keeps whatever visibility it already had.
        bibleConfig.rankInfo?.avatarList?.let {
            if (it.isNotEmpty()) {
                if (it[0].isNotEmpty()) {
                    binding.avatarRank1.visibility = View.VISIBLE
                    ImageLoader.loadUrl(binding.avatarRank1, it[0])
                }
                if (it.size > 1 && it[1].isNotEmpty()) {
                    binding.avatarRank2.visibility = View.VISIBLE
                    ImageLoader.loadUrl(binding.avatarRank2, it[1])
                }
                if (it.size > 2 && it[2].isNotEmpty()) {
                    binding.avatarRank3.visibility = View.VISIBLE
                    ImageLoader.loadUrl(binding.avatarRank3, it[2])
                }
            }
        }
        if (tagsResult?.isNotEmpty() == true) {
            tagList = tagsResult
            if (tagsResult[0] != null) {
                var isContainTag = false
                // Only the first bind with a non-empty tag list chooses the tags: entry 0 becomes
                // both initialTag (the recommended tag) and currentTag. Later binds keep the
                // user's currentTag.
                if (currentTag == null) {
                    initialTag = tagsResult[0]
                    currentTag = tagsResult[0]
                    isContainTag = true
                }
                val tagSize = tagsResult.size
                (0 until tagSize).forEach { index ->
                    if (tagsResult[index].tagId == currentTag?.tagId) {
                        tagsResult[index].select = true
                        isContainTag = true
                    }
                    val lastSize = tagsResult.size
                    // Runs after the last index has itself been compared. A currentTag that was
                    // found nowhere, such as one picked from the dialog, is written into the last
                    // entry. Example: currentTag id 7 and ids [0, 1, 2, more] make the last entry
                    // id 7, selected.
                    if (index == lastSize - 1) {
                        if (!isContainTag) {
                            tagsResult[index].select = true
                            tagsResult[index].tagName = currentTag?.tagName.toString()
                            tagsResult[index].tagId = currentTag?.tagId ?: 0
                            isContainTag = true
                        }
                    }
                }
            }
            tagAdapter.setItems(tagsResult)
        }

        if (currentTag != null) {
            // currentTag is non-null once any non-empty tag list has been bound. Before that, a
            // config with no tags loads no list.
            onTagLoaded(currentTag!!)
        }
    }

    /**
     * The recommended list is scrolled whenever it is visible. bibleList is scrolled only when
     * isBibleTop is passed. scrollToPositionWithOffset(0, 0) puts item 0 at the top edge, and
     * neither list is scrolled when its adapter is empty.
     */
    fun scrollToTop(isBibleTop: Boolean = false) {
        if (binding.bibleRecList.visibility == View.VISIBLE) {
            val layoutManager = binding.bibleRecList.layoutManager
            if (layoutManager is LinearLayoutManager) {
                if (bibleRecAdapter.itemCount > 0) {
                    layoutManager.scrollToPositionWithOffset(0, 0)
                }
            }
        }
        if (isBibleTop) {
            val layoutManager = binding.bibleList.layoutManager
            if (layoutManager is LinearLayoutManager) {
                if (flowAdapter.itemCount > 0) {
                    layoutManager.scrollToPositionWithOffset(0, 0)
                }
            }
        }
    }

    fun bindPregnancyBanner(bannerPregnancy: PregnancyTips) {
        binding.pregnancyBanner.setOnClickListener(com.dorririo.matuan.ui.tabs.BannerClickListener(this, bannerPregnancy))
        // Each text field is overwritten only when the new value is non-empty, so an empty value
        // leaves the previous text on screen.
        if (bannerPregnancy.stage.isNotEmpty()) {
            binding.pregnancyWeek.text = bannerPregnancy.stage
        }
        if (bannerPregnancy.curDate.isNotEmpty()) {
            binding.data.text = bannerPregnancy.curDate
        }
        listOf<View>(binding.pregnancyDay, binding.pregnancyEdit).forEach {
            it.setOnClickListener(com.dorririo.matuan.ui.tabs.EditStageClickListener(this@TabBibleFragment))
        }
        if (bannerPregnancy.edc.isNotEmpty()) {
            binding.pregnancyDay.text = bannerPregnancy.edc
        }
        if (bannerPregnancy.babyInfo.isNotEmpty()) {
            binding.babyInfo.text = bannerPregnancy.babyInfo
        }
        if (bannerPregnancy.tips.isNotEmpty()) {
            val lastTips: Spannable = SpannableStringBuilder("麻团小贴士${bannerPregnancy.tips}")
            val span = MarginImageSpan(
                requireContext(), if (bannerPregnancy.tipsType == 1) {
                    R.drawable.ic_baby_tips
                } else {
                    R.drawable.ic_bible_tips
                }
            )
            span.setPadding(0, 0, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6f,
                Resources.getSystem().displayMetrics
            ).toInt(), 0)
            // The span runs from index 0 to 5, which covers exactly the five-character literal
            // prefix put in front of the tips text.
            lastTips.setSpan(span, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            binding.pregnancyInfo.text = lastTips
        }
        val bannerParams = binding.layoutConfig.layoutParams as ViewGroup.MarginLayoutParams
        // The pregnancy header needs 204dp below the status bar, against 164dp for the image
        // banner. Example at density 3 with a 72 px status bar: 72 + 612 = 684 px.
        bannerParams.topMargin = statusBarHeight + (TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 204f,
            Resources.getSystem().displayMetrics
        )).toInt()
        binding.layoutConfig.layoutParams = bannerParams
        binding.pregnancyImg.visibility = View.VISIBLE
        binding.lottieImg.repeatCount = ValueAnimator.INFINITE
        if (bannerPregnancy.embryoImg.isNotEmpty()) {
            // The same URL while animating returns early, skipping a second download of the same
            // animation.
            if (lottieUrl == bannerPregnancy.embryoImg) {
                // A new URL, or the same URL with the animation stopped, goes on to set lottieUrl
                // and download again.
                if (binding.lottieImg.isAnimating) return
            }
            lottieUrl = bannerPregnancy.embryoImg
            loadLottie(bannerPregnancy.embryoImg)
        } else {
            // Hides the animation view when the config has no animation URL; lottieUrl keeps its
            // last value.
            binding.lottieImg.visibility = View.GONE
        }
    }

    fun bindBannerBg(bibleConfig: BibleConfig) {
        bibleConfig.bannerBg?.imageUrl
        binding.bannerBg2.visibility = View.GONE
        // The banner image gets corners of 10dp, converted to pixels with the system display
        // metrics.
        ImageLoader.loadUrlWithRadius(
            binding.bannerBg,
            bibleConfig.bannerBg?.imageUrl.toString(),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10f,
                Resources.getSystem().displayMetrics
            ).toInt()
        )
        val bannerParams = binding.layoutConfig.layoutParams as ViewGroup.MarginLayoutParams
        // Puts back the 164dp offset from adjustTopMargins, replacing 204dp in case a pregnancy
        // banner was shown before.
        bannerParams.topMargin = statusBarHeight + (TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 164f,
            Resources.getSystem().displayMetrics
        )).toInt()
        binding.layoutConfig.layoutParams = bannerParams
        binding.pregnancyImg.visibility = View.GONE
    }

    /**
     * Each observer is bound to viewLifecycleOwner and stops with the view. A value that is not a
     * DataChunk throws ClassCastException. startOffset 4 updates, 2 removes, and any other value is
     * ignored.
     */
    fun observeAdapters() {
        // 监听妈妈经验宝典推荐列表数据变化
        bibleFlowObserver = FlowObserver(bibleRecAdapter.getItems())
        // Needs bibleRecAdapter, which onViewCreated creates in setupRecyclerViews before calling
        // this method. The observer is built on the adapter's own item list.
        bibleFlowObserver!!.observe(viewLifecycleOwner, object : Observer<DataChunk> {
            override fun onChanged(value: DataChunk) {
                val flowAction = value
                Logger.d("setObserve", flowAction.startOffset)
                when (flowAction.startOffset) {
                    4 -> {
                        // Passes the RecyclerView together with the changed item to the adapter.
                        bibleRecAdapter.updateItem(binding.bibleRecList, flowAction.data)
                    }
                    2 -> {
                        Logger.d("setObserve", flowAction.data)
                        // A List payload removes every item it contains; any other payload is
                        // removed as a single item.
                        if (flowAction.data is List<*>) {
                            bibleRecAdapter.removeItems(flowAction.data as List<*>)
                        } else {
                            bibleRecAdapter.removeItem(flowAction.data)
                        }
                    }
                }
            }
        })

        // 监听妈妈经验宝典话题列表数据变化
        flowObserver = FlowObserver(flowAdapter.getItems())
        // Same actions as the observer above, for the per-tag list, without the logging.
        flowObserver!!.observe(viewLifecycleOwner, object : Observer<DataChunk> {
            override fun onChanged(value: DataChunk) {
                val flowAction = value
                when (flowAction.startOffset) {
                    4 -> {
                        flowAdapter.updateItem(binding.bibleList, flowAction.data)
                    }
                    2 -> {
                        if (flowAction.data is List<*>) {
                            flowAdapter.removeItems(flowAction.data as List<*>)
                        } else {
                            flowAdapter.removeItem(flowAction.data)
                        }
                    }
                }
            }
        })
    }

    fun updateEmptyState(isSelectRecTag: Boolean) {
        // Exactly one list is made visible. emptyView is shown only when that list has no items.
        // Example: isSelectRecTag false with an empty flowAdapter shows bibleList and then
        // emptyView with its title.
        binding.bibleRecList.visibility = if (isSelectRecTag) View.VISIBLE else View.GONE
        binding.bibleList.visibility = if (!isSelectRecTag) View.VISIBLE else View.GONE
        if (isSelectRecTag && bibleRecAdapter.itemCount == 0) {
            binding.emptyView.visibility = View.VISIBLE
            binding.emptyView.setTitle("暂时没有经验宝典哟")
            return
        } else {
            binding.emptyView.visibility = View.GONE
        }
        if (!isSelectRecTag) {
            if (flowAdapter.itemCount == 0) {
                binding.emptyView.setTitle("暂时没有经验宝典哟")
                binding.emptyView.visibility = View.VISIBLE
                return
            }
        }
        binding.emptyView.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflates the layout; the view binding is created in onViewCreated from the returned
        // view.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_tab_bible, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The context is cast to ViewModelStoreOwner, so the view model lives as long as the host
        // activity, not this view.
        viewModel = ViewModelProvider(context as ViewModelStoreOwner).get(BibleViewModel::class.java)
        binding = FragmentTabBibleBinding.bind(view)
        viewModel.reset()

        // AppBarLayout滑动监听
        setupAppBar()

        // 根据状态栏调整布局边距
        adjustTopMargins()

        // 对各个RecyclerView列表适配器设置监听器
        setupRecyclerViews()

        // 刷新控件监听事件
        binding.refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Logs how long loadMoreBibles takes to return, measured with elapsedRealtime.
                val timenew = SystemClock.elapsedRealtime()
                Logger.d("RecBibles", "onLoadMore timenew ${timenew}")
                loadMoreBibles()

                Logger.d("RecBibles", "onLoadMore time${SystemClock.elapsedRealtime() - timenew}")
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull, or the autoRefresh at the end of onViewCreated, reloads the whole
                // config, tags included, not only the visible list.
                loadConfig()
            }
        })

        // banner点击跳转
        binding.bannerBg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A tap leads somewhere only when the config has a non-empty linkType and a
                // non-empty linkUrl.
                if (bibleConfig?.bannerBg?.linkType
                        ?.isNotEmpty() == true && bibleConfig?.bannerBg?.linkUrl?.isNotEmpty() == true
                ) {
                    context?.let {
                        launchClickActivity(
                            it, bibleConfig?.bannerBg?.linkType!!, bibleConfig?.bannerBg?.linkUrl!!,
                            getPage()
                        )
                    }
                }
            }
        })

        // 空事件拦截
        binding.layoutConfig.setOnClickListener(EmptyClickListener)

        binding.publishEntry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity?.let { launchPublishActivityInBible(it) }
            }
        })

        binding.bibleEntry.setOnClickListener(com.dorririo.matuan.ui.tabs.BibleEntryClickListener(this))

        binding.bibleBrowser.setOnClickListener(com.dorririo.matuan.ui.tabs.BibleBrowserClickListener(this))

        // tag选择布局
        binding.tagList.setOnClickListener(EmptyClickListenerAlt)

        // A zero header height with a 1 ms rebound means the pull-to-refresh header takes no
        // visible space.
        binding.refreshLayout.setHeaderHeight(0f)
        binding.refreshLayout.setReboundDuration(1)

        // 返回按钮
        binding.back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity?.finish()
            }
        })

        // 观察列表数据变化
        observeAdapters()
        // Starts the first load. bibleConfig stays null until that load succeeds, so onPageShown
        // and requestRefresh do nothing before it.
        binding.refreshLayout.autoRefresh()
    }

    fun setupAppBar() {
        binding.appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Keeps content under the status bar while the app bar collapses. topPadding is the
            // status-bar height minus the height still visible. Example: statusBarHeight 72, totalH
            // 500, verticalOffset -450 leaves 50 visible, so topPadding = 22 px. While more than 72
            // px are visible, topPadding is negative and is clamped to 0.
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                //获取总滑动范围
                val totalH = binding.appbar.totalScrollRange

                // 状态栏高度与剩余可见高度之差
                val topPadding: Int = statusBarHeight - (totalH + verticalOffset)
                // At equality topPadding is 0, so both paddings become 0 here. offsetTopLayout
                // is set only in this branch.
                if (totalH + verticalOffset == statusBarHeight) {
                    binding.offsetTopLayout.setPadding(0, topPadding, 0, 0)
                    binding.offsetLayout.setPadding(0, topPadding, 0, 0)
                } else {
                    binding.offsetLayout.setPadding(0, 0.coerceAtLeast(topPadding), 0, 0)
                }
                // cardLayout is hidden once the visible height shrinks to barLayout's minimum
                // height, which adjustTopMargins sets to the status bar plus 84dp.
                if (totalH + verticalOffset <= binding.barLayout.minimumHeight) {
                    binding.cardLayout.visibility = View.INVISIBLE
                } else {
                    binding.cardLayout.visibility = View.VISIBLE
                }
            }
        })
        // AppBarNoDragBehavior returns false from canDrag, so the app bar cannot be dragged by
        // touching it; scrolling the lists still collapses and expands it.
        val lp = binding.appbar.layoutParams as CoordinatorLayout.LayoutParams
        val behaviour = AppBarLayout.Behavior()
        behaviour.setDragCallback(AppBarNoDragBehavior())
        lp.behavior = behaviour
    }

    fun setupRecyclerViews() {
        // Divider
        val drawable = ContextCompat.getDrawable(ContextProvider.get(), R.drawable.divider)
        if (drawable != null) {
            val divider = DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL).also {
                it.setDrawable(drawable)
            }
            if (binding.bibleList.itemDecorationCount == 0) {
                binding.bibleList.addItemDecoration(divider)
            }
            if (binding.bibleRecList.itemDecorationCount == 0) {
                binding.bibleRecList.addItemDecoration(divider)
            }
        }

        // 妈妈经验宝典话题
        flowAdapter = FlowAdapter.Builder.with().apply {
            add(ReviewEmptyHolder::class.java)
            add(BiblePostNewHolder::class.java)
        }.build()
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<BiblePostNewHolder>() {
            override fun onViewHolderCreated(holder: BiblePostNewHolder) {
                super.onViewHolderCreated(holder)
                // Holders in the per-tag list get an AdapterLifeHolder built with the activity,
                // this fragment and stayTimer; holders in the recommended list get one without the
                // activity.
                holder.bindLifeHolder(AdapterLifeHolder(activity, this@TabBibleFragment, stayTimer))
            }
        })
        flowAdapter.putExtra("__extend_data", false)
        flowAdapter.putExtra("__intent_extra_post", "other_bible")
        binding.bibleList.layoutManager = LinearLayoutManager(context,
            LinearLayoutManager.VERTICAL, false)
        binding.bibleList.adapter = flowAdapter
        flowAdapter.putExtra("__post_from", getPage())
        flowAdapter.putExtra("__post_from_page", getPageSource().from)

        // 妈妈经验宝典推荐
        bibleRecAdapter = FlowAdapter.Builder.with().apply {
            add(BibleFreshHolder::class.java)
            add(BibleFreshEndHolder::class.java)
            add(BiblePostNewHolder::class.java)
        }.build()
        bibleRecAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<BiblePostNewHolder>() {
            override fun onViewHolderCreated(holder: BiblePostNewHolder) {
                super.onViewHolderCreated(holder)
                holder.bindLifeHolder(AdapterLifeHolder(this@TabBibleFragment, stayTimer))
            }
        })
        bibleRecAdapter.putExtra("__extend_data", false)
        bibleRecAdapter.putExtra("__intent_extra_post", "rec_bible")
        binding.bibleRecList.layoutManager = LinearLayoutManager(context,
            LinearLayoutManager.VERTICAL, false)
        binding.bibleRecList.adapter = bibleRecAdapter
        bibleRecAdapter.putExtra("__post_from", getPage())
        bibleRecAdapter.putExtra("__post_from_page", getPageSource().from)

        // Tag标签列表
        binding.tagList.addItemDecoration(GridSpacingDecoration())
        tagAdapter = FlowAdapter.Builder.with().apply {
            add(BibleTagHolder::class.java)
        }.build()
        // Five columns; GridSpacingDecoration's position % 5 depends on this span count.
        binding.tagList.layoutManager = GridLayoutManager(context, 5)
        binding.tagList.adapter = tagAdapter
        tagAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<BibleTagHolder>() {
            // The click listener is set again on every bind. holder.adapterPosition is read only
            // at click time, so the tag clicked is the one currently shown in that cell.
            override fun onViewHolderBound(holder: BibleTagHolder) {
                super.onViewHolderBound(holder)
                // 点击Tag标签
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Set before any branch, so even a dialog that is closed without a pick
                        // leaves tagClicked true for the next onTagLoaded.
                        tagClicked = true
                        val lastTag = tagAdapter.getItem(holder.adapterPosition) as TagModel

                        // 点击更多标签，弹出Dialog
                        if (lastTag.more) {
                            // The "more" dialog opens only with a context and a config that has at
                            // least one tag group.
                            if (context == null || bibleConfig?.tagGroups == null
                                || bibleConfig?.tagGroups?.isEmpty() == true) {
                                return
                            }
                            TagSelectDialog.show(context as FragmentActivity,
                                bibleConfig?.tagGroups!!, currentTag,
                                if (selectedTagIndex == -1) {
                                    bibleConfig?.defaultTagIndex ?: 0
                                } else {
                                    selectedTagIndex
                                }, object : TagSelectDialog.OnTagSelectListener {
                                    override fun onTagSelected(lastTag: TagModel, index: Int) {
                                        // 选中对应标签
                                        selectTag(lastTag)
                                        selectedTagIndex = index
                                    }
                                })
                        } else {
                            //  直接切换Tag
                            selectTag(tagAdapter.getItem(holder.adapterPosition) as TagModel)
                            // A direct tag tap resets the remembered dialog index, so the next
                            // dialog opens at the config default again.
                            selectedTagIndex = -1
                        }
                    }
                })
            }
        })
        val animator = binding.tagList.itemAnimator as DefaultItemAnimator
        // With change animations off, the updateItem calls in selectTag redraw tags in place
        // without the cross-fade.
        animator.setSupportsChangeAnimations(false)
    }

    fun adjustTopMargins() {
        // The local statusBarHeight hides the field until the field is assigned below. Example at
        // density 3 with 72 px: layoutConfig top margin 72 + 492 = 564 px, barLayout minimum
        // height 72 + 252 = 324 px, headerLayout padding 48 px left and 72 px top.
        if (activity != null) {
            val statusBarHeight = ContextUtils.getStatusBarHeight(context)
            val bannerParams = binding.layoutConfig.layoutParams as ViewGroup.MarginLayoutParams
            bannerParams.topMargin =
                (statusBarHeight + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    164f, Resources.getSystem().displayMetrics).toInt())
            binding.layoutConfig.layoutParams = bannerParams
            binding.barLayout.setMinimumHeight(statusBarHeight + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 84f, Resources.getSystem().displayMetrics).toInt())
            this.statusBarHeight = statusBarHeight
            binding.headerLayout.setPadding(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt(),
                statusBarHeight, 0, 0)
            val layoutParams = binding.topBar.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = this.statusBarHeight
            binding.topBar.layoutParams = layoutParams
        }
    }

    override fun onEndReached(isFirstPage: Boolean) {
        // The recommended list has no more pages, so it is shown and load more is turned off. On
        // the first page one BibleEndMarker is appended, unless the last item is already a marker
        // or is null.
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        binding.bibleRecList.visibility = View.VISIBLE
        binding.bibleList.visibility = View.GONE
        if (isFirstPage) {
            if (bibleRecAdapter.itemCount > 0) {
                if (bibleRecAdapter.getItems()[bibleRecAdapter.itemCount - 1] != null &&
                    bibleRecAdapter.getItems()[bibleRecAdapter.itemCount - 1] !is BibleEndMarker) {
                    val endMarkers = ArrayList<Any>()
                    endMarkers.add(BibleEndMarker())
                    bibleRecAdapter.appendItems(endMarkers)
                }
            }
        }
        binding.refreshLayout.setEnableLoadMore(false)
    }

    override fun onDataLoaded(result: List<Any>, type: Int, page: Int) {
        // Recommended-list results. The value of type picks the action: 1 replaces the list, 2
        // appends, and 3 or 5 insert at the head. Other values change nothing but still run
        // updateEmptyState(true).
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        binding.bibleRecList.visibility = View.VISIBLE
        binding.bibleList.visibility = View.GONE
        // A type-3 result with fewer than 8 items, arriving while the recommended list is empty,
        // also asks the view model to read stored items with getBibleFromdataBase(true).
        if (result.isNullOrEmpty() || result.size < 8) {
            if (type == 3) {
                if (bibleRecAdapter.itemCount == 0) {
                    Logger.i("RecBibles",
                        "list${result?.size} +getBibleFromdataBase")
                    viewModel.getBibleFromdataBase(true)
                }
            }
        }
        // An empty result returns before updateEmptyState, so the list and the empty view keep
        // their current state; only types 3 and 5 scroll to the top.
        if (result.isNullOrEmpty()) {
            if (type == 3 || type == 5) {
                scrollToTop()
            }
            return
        }

        binding.bibleList.visibility = View.GONE
        when (type) {
            1 -> {
                Logger.d("RecBibles", "RESET")
                bibleRecAdapter.setItems(result)
            }
            2 -> {
                Logger.d("RecBibles", "APPEND")
                bibleRecAdapter.appendItems(result)
            }
            3, 5 -> {
                Logger.d("RecBibles", "INSERT")
                // Only the first BibleDividerItem is removed before new items go to the head.
                // Example: [A, divider, B] with result [X, Y] becomes [X, Y, A, B].
                var flag = -1
                val size = bibleRecAdapter.getItems().size
                for (id in 0 until size) {
                    if (bibleRecAdapter.getItems()[id] != null && bibleRecAdapter.getItems()[id] is BibleDividerItem) {
                        flag = id
                        break
                    }
                }
                Logger.d("RecBibles", "flag$flag")
                if (flag >= 0) {
                    bibleRecAdapter.removeAt(flag)
                }
                bibleRecAdapter.insertItems(0, result)
                scrollToTop()
                binding.appbar.setExpanded(true, true)
            }
        }
        updateEmptyState(true)
    }

    override fun onRecLoadError(throwable: Throwable) {
        // Refresh is turned back on. With an empty recommended list, an EmptyResultException shows
        // its own message and any other error shows a toast; updateEmptyState(true) then shows
        // emptyView, and the fixed-text showError comes last. A list that has items keeps them and
        // only gets a toast.
        Mama.finishRefreshOrLoad(binding.refreshLayout)
        binding.refreshLayout.setEnableRefresh(true)
        if (bibleRecAdapter.isEmpty()) {
            if (throwable is EmptyResultException) {
                binding.emptyView.showError(throwable.message, throwable)
            } else {
                ToastUtils.showError(throwable)
            }
            updateEmptyState(true)
            binding.emptyView.showError("暂时没有经验宝典哟", throwable)
        } else {
            ToastUtils.showError(throwable)
        }
    }

    override fun getPage(): String {
        // Page name passed to launchClickActivity and put into both list adapters as __post_from.
        return "second-bible"
    }

    /**
     * Used as the Lottie failure listener in loadLottie; its onResult discards the error.
     */
    class IgnoreErrorCallback : LottieListener<Throwable> {
        override fun onResult(result: Throwable?) {
        }
    }

    /**
     * Setting any click listener makes a view clickable, so taps on layoutConfig are consumed
     * there and do not reach the views behind it.
     */
    object EmptyClickListener: View.OnClickListener {
        override fun onClick(v: View) {

        }
    }

    /**
     * Attached to tagList so that taps on empty parts of the grid are consumed there and do not
     * reach the views behind it.
     */
    object EmptyClickListenerAlt: View.OnClickListener {
        override fun onClick(v: View) {

        }
    }

    /**
     * Makes canDrag return false for every AppBarLayout it is attached to.
     */
    class AppBarNoDragBehavior: AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return false
        }
    }

    class GridSpacingDecoration: RecyclerView.ItemDecoration() {
        /**
         * Every tag cell gets 10dp above it, and cells outside the first column get 8dp on the
         * left. Example: position 5 gives 5 % 5 = 0, so it is the start of a row and gets no left
         * offset.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            outRect.top = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                Resources.getSystem().displayMetrics
            ).toInt()
            if (position%5 != 0) {
                outRect.left = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    Resources.getSystem().displayMetrics
                ).toInt()
            }
        }
    }

    class BibleEntryClickListener (private val fragment: TabBibleFragment): View.OnClickListener {
        override fun onClick(v: View) {

        }
    }

    class BibleBrowserClickListener (private val fragment: TabBibleFragment): View.OnClickListener {
        override fun onClick(v: View) {

        }

    }

    class BannerClickListener (private val fragment: TabBibleFragment, private val banner: PregnancyTips): View.OnClickListener {
        override fun onClick(v: View) {

        }

    }

    class EditStageClickListener(private val fragment: TabBibleFragment):View.OnClickListener {
        override fun onClick(v: View) {

        }

    }

    companion object {
        /**
         * Builds the fragment with no arguments; everything it shows comes from the view model and
         * the config load.
         */
        fun newInstance(): TabBibleFragment {
            return TabBibleFragment()
        }
    }
}
