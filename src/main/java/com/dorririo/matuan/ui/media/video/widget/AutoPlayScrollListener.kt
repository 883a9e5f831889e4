/*
 * Drives autoplay for a RecyclerView: it starts the first visible item whose player view is more
 * than two-thirds on screen, and pauses the playing item when it scrolls away or shrinks below
 * half. Scroll callbacks and the installed AutoPlayItemAnimator feed onIdle, updatePlayback and
 * resumePlayback, which all pick items through findPlayableHolder and getVisiblePercent.
 * currentHolder is the shared pointer to the playing item: setCurrentHolder sets it and
 * pausePlayback always clears it. MediaPlayController's isProviderPlaying and isSameMedia decide
 * whether to start, pause or leave playback alone. dispatchPlayState lets outside code choose the
 * current item, or enter full screen with a negative state, which makes onIdle do nothing.
 */
package com.dorririo.matuan.ui.media.video.widget

import android.graphics.Rect
import android.os.Build
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.ui.post.detail.DetailImageHolder
import com.dorririo.matuan.ui.tabs.holder.PostViewHolder
import unnamed.AutoPlayItem
import unnamed.PreloadItem
import androidx.recyclerview.widget.DefaultItemAnimator
import unnamed.Logger
import unnamed.MediaPlayController
import unnamed.PlayStateDispatcher
import unnamed.PlayStateObserver

class AutoPlayScrollListener(recyclerView: RecyclerView) : RecyclerView.OnScrollListener(), PlayStateDispatcher {
    private val tag = "autoplay"
    /**
     * An item must score above this; getVisiblePercent returns whole numbers, so 67 passes and 66
     * fails, e.g. 200 of 300 px visible gives 66.
     */
    private var thresholdPercent = 66.66667f
    private var currentHolder: RecyclerView.ViewHolder? = null

    /**
     * Matches the highest value getVisiblePercent returns; findPlayableHolder checks the previous
     * item only once a candidate is fully shown.
     */
    private var fullPercent = 100
    /**
     * In findPlayableHolder the previous post is paused below this once another item is fully
     * visible.
     */
    private var lowPercent = 50
    /**
     * When scrolling settles, the current item is paused at or below this share.
     */
    private var keepPercent = 50
    /**
     * Scratch rect shared by getVisiblePercent and pauseOutOfScreen; isPartiallyHiddenTop/Bottom
     * read whatever the last getLocalVisibleRect wrote, so they must run after it.
     */
    private val visibleRect = Rect()
    private var recyclerView: RecyclerView? = null
    /**
     * Invoked after onIdle(true) each time an item animation finishes; replaced through
     * setIdleCallback.
     */
    private var idleCallback: () -> Unit = {

    }
    /**
     * Set by dispatchPlayState for a negative state; while true, onIdle ignores animation events.
     */
    private var isFullScreen: Boolean = false


    /**
     * Turns item animations into playback events: a start pauses, and a finish re-evaluates once
     * the thread's message queue goes idle.
     */
    private inner class AutoPlayItemAnimator : DefaultItemAnimator() {
        override fun onAnimationFinished(viewHolder: RecyclerView.ViewHolder) {
            super.onAnimationFinished(viewHolder)
            // Returning false removes the handler after one run; each finished holder queues its
            // own handler, so several animations ending together give several onIdle(true) calls.
            Looper.myQueue().addIdleHandler {
                Logger.d("autoPlayScrollListener", "finish")
                onIdle(true)
                idleCallback.invoke()
                false
            }
        }

        override fun onAnimationStarted(viewHolder: RecyclerView.ViewHolder) {
            super.onAnimationStarted(viewHolder)
            onIdle(false)
        }
    }

    private val itemAnimator = AutoPlayItemAnimator()

    /**
     * Replacing the item animator routes animation events to onIdle; the scroll callbacks run only
     * once this listener is added with addOnScrollListener.
     */
    init {
        this.recyclerView = recyclerView
        recyclerView.itemAnimator = itemAnimator
    }

    /**
     * A state in 0 until itemCount makes that adapter position current (null if it is not laid
     * out); a negative state marks full screen. Every visible PlayStateObserver gets the state
     * either way.
     */
    override fun dispatchPlayState(state: Int) {
        // With no adapter the bound becomes -1, so no state matches.
        if (state >= 0 && state < (recyclerView?.adapter?.itemCount ?: -1)) {
            setCurrentHolder(recyclerView?.findViewHolderForAdapterPosition(state))
        }
        getLayoutManager()?.run {
            isFullScreen = state < 0
            val currFirst = findFirstVisibleItemPosition()
            val currLast = findLastVisibleItemPosition()
            // Layout managers report -1 when nothing is laid out, which skips the loop.
            if (currFirst >= 0 && currLast >= 0 && currFirst <= currLast) {
                (currFirst..currLast).forEach {
                    val holder: RecyclerView.ViewHolder? =
                        recyclerView?.findViewHolderForAdapterPosition(it)
                    if (holder is PlayStateObserver) {
                        holder.onPlayStateChanged(state)
                    }
                }
            }
        }
    }

    /**
     * Null for non-linear layout managers, which turns every method that reads visible positions
     * into a no-op.
     */
    fun getLayoutManager(): LinearLayoutManager? {
        return recyclerView?.layoutManager as? LinearLayoutManager
    }

    /**
     * Acts only when scrolling settles: it first pauses or preloads around the current item, then
     * starts the best visible item if nothing is playing.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        Logger.d(tag, newState)
        getLayoutManager()?.run {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val currFirst = findFirstVisibleItemPosition()
                val currLast = findLastVisibleItemPosition()

                if (currentHolder is PostViewHolder) {
                    if (MediaPlayController.getOrCreateInstance().isProviderPlaying()) {
                        val percent = getVisiblePercent((currentHolder as? PostViewHolder)?.videoPlayerView())
                        // Example: a 300 px player with 150 px showing scores 50, which pauses.
                        if (percent <= keepPercent) {
                            pausePlayback()
                        }
                        // Between 51 and 69 percent the item keeps playing, and the next adapter
                        // position is preloaded if it is a PreloadItem with a player or empty
                        // view.
                        if (percent < 70) {
                            val nextHolder =
                                this@AutoPlayScrollListener.recyclerView?.findViewHolderForAdapterPosition((currentHolder?.adapterPosition
                                    ?: -1) + 1)
                            var view: View? = null
                            if (nextHolder is PostViewHolder) {
                                view = nextHolder.videoPlayerView()
                            } else if (nextHolder is DetailImageHolder) {
                                view = nextHolder.emptyView
                            }
                            if (nextHolder is PreloadItem && view != null) {
                                Logger.d(tag, "onPreLoad")
                                nextHolder.onPreLoad(nextHolder.adapterPosition)
                            }
                        }
                    }
                }
                if (currentHolder is DetailImageHolder) {
                    if (getVisiblePercent((currentHolder as? DetailImageHolder)?.emptyView) <= keepPercent) {
                        pausePlayback()
                    }
                }

                // Nothing starts while isProviderPlaying() is true, so a still-visible current
                // item keeps playing.
                if (currFirst >= 0 && currLast >= 0) {
                    val holder = findPlayableHolder(currFirst, currLast)
                    if (holder is AutoPlayItem) {
                        if (!MediaPlayController.getOrCreateInstance().isProviderPlaying()) {
                            setCurrentHolder(holder as RecyclerView.ViewHolder)
                            Logger.d(tag, "play start ${currentHolder?.layoutPosition}")
                            holder.onResumePlay(currentHolder?.layoutPosition ?: -1)
                        }
                    }
                }

            }
        }
    }

    /**
     * Runs on every scroll step, so only the out-of-screen check happens here.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        getLayoutManager()?.run {
            val currFirst = findFirstVisibleItemPosition()
            val currLast = findLastVisibleItemPosition()
            pauseOutOfScreen(currFirst, currLast)
        }
    }

    /**
     * When isSameMedia() is true the chosen item is paused instead of started and currentHolder is
     * left unchanged.
     */
    fun resumePlayback() {
        getLayoutManager()?.run {
            val currFirst = findFirstVisibleItemPosition()
            val currLast = findLastVisibleItemPosition()
            Logger.d(tag, "currFirst $currFirst + currLast $currLast")
            if (currFirst >= 0 && currLast >= 0) {
                val holder = findPlayableHolder(currFirst, currLast)
                if (holder is AutoPlayItem) {
                    if (MediaPlayController.getOrCreateInstance().isSameMedia()) {
                        Logger.d(tag, "current null play pause ${holder.layoutPosition}")
                        holder.onPausePlay(holder.layoutPosition)
                    } else {
                        setCurrentHolder(holder as RecyclerView.ViewHolder)
                        Logger.d(tag, "play start ${currentHolder?.layoutPosition}")
                        holder.onResumePlay(currentHolder?.layoutPosition ?: 0)
                    }
                }
            }
        }
    }

    /**
     * Returns the first item in first..last scoring above thresholdPercent, or null. On the way it
     * preloads any PreloadItem above 30 and may pause the previous post. Example: scores 40, 80,
     * 100 at positions 3..5 preload 3 and 4 and return 4, so 5 is never checked.
     */
    fun findPlayableHolder(first: Int, last: Int): RecyclerView.ViewHolder? {
        (first..last).forEach {
            // This local shadows the field, which is reached through this@AutoPlayScrollListener.
            val currentHolder: RecyclerView.ViewHolder? =
                recyclerView?.findViewHolderForAdapterPosition(it)
            var view: View? = null
            if (currentHolder is PostViewHolder) {
                view = currentHolder.videoPlayerView()
            } else if (currentHolder is DetailImageHolder) {
                view = currentHolder.emptyView
            }
            // Holders with neither a player view nor an empty view are skipped.
            if (view == null) {
                return@forEach
            }
            val percents = getVisiblePercent(view)
            Logger.d(tag, "percents$percents")
            if (percents == fullPercent && this@AutoPlayScrollListener.currentHolder is AutoPlayItem) {
                //上一个video 滚动到低于50%时候需要暂停
                if (this@AutoPlayScrollListener.currentHolder is PostViewHolder) {
                    (this@AutoPlayScrollListener.currentHolder as PostViewHolder).run {
                        // This call overwrites visibleRect, which does not matter here because
                        // percents is already computed.
                        val lastPercent = getVisiblePercent(videoPlayerView())
                        Logger.d(tag, "LAST_SHOW_PERCENT $lastPercent")
                        if (lastPercent < lowPercent) {
                            Logger.d(tag, "pause lastPercent $lastPercent")
                            pausePlayback()
                        }
                    }
                }
            }
            // percent > 30 时预加载
            if (percents > 30 && currentHolder is PreloadItem) {
                currentHolder.onPreLoad(currentHolder.adapterPosition)
            }
            if (percents > thresholdPercent) {
                return currentHolder
            }
        }
        return null
    }


    /**
     * With no current item it searches for one. Otherwise it pauses and clears on same media or on
     * a post without a player view, pauses and searches again if the current item left the visible
     * range, or else resumes it in place.
     */
    fun updatePlayback() {
        Logger.d(tag, "current == null" + (currentHolder == null))
        if (currentHolder == null) {
            resumePlayback()
        } else {
            if (MediaPlayController.getOrCreateInstance().isSameMedia() || (currentHolder is PostViewHolder && (currentHolder as PostViewHolder).videoPlayerView() == null)) {
                if (currentHolder is AutoPlayItem) {
                    Logger.d(tag, "current not null play pause ${currentHolder?.layoutPosition}")
                    (currentHolder as AutoPlayItem).onPausePlay(currentHolder?.layoutPosition ?: 0)
                    setCurrentHolder(null)
                }
                return
            }
            if (currentHolder is AutoPlayItem) {
                getLayoutManager()?.run {
                    val currFirst = findFirstVisibleItemPosition()
                    val currLast = findLastVisibleItemPosition()
                    val currentPosition = currentHolder?.layoutPosition ?: -1
                    // Example: with 4..7 visible and the current item at 9, item 9 is paused and a
                    // new one is sought.
                    if (currFirst > currentPosition || currLast < currentPosition) {
                        (currentHolder as AutoPlayItem).onPausePlay(currentHolder?.layoutPosition ?: 0)
                        resumePlayback()
                    } else {
                        Logger.d(tag, "current not null play ${currentHolder?.layoutPosition}")
                        (currentHolder as AutoPlayItem).onResumePlay(currentHolder?.layoutPosition ?: 0)
                    }
                }
            }
        }
    }

    /**
     * @return 0 ~ 100
     */
    fun getVisiblePercent(view: View?): Int {
        // 假如该View看不见了，则百分比为0
        if (view == null || view.visibility != View.VISIBLE) {
            return 0
        }
        // 获得view与父容器相交的矩形，左上右下值都是相对于该view的scrollX/scrollY
        view.getLocalVisibleRect(visibleRect)

        // The rect is in the view's own coordinates, so top is the clipped height at the top and
        // bottom is the last visible row.
        val height = view.height
        if (isPartiallyHiddenTop()) {
            if (visibleRect.bottom <= 0) {
                return 0
            }

            // API 19 及以下额外检查 view 在窗口中的纵向位置
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                val location = IntArray(2)
                view.getLocationInWindow(location)
                val windowY = location[1]

                if (windowY < 0) {
                    return 0
                }
            }

            // Example: height 400 with top 100 gives 75; max(1, height) avoids dividing by zero
            // for a zero-height view.
            val percent = (height - visibleRect.top) * 100 / Math.max(1, height)
            Logger.d(tag, "viewIsPartiallyHiddenTop percents$percent")
            return percent
        }
        // Reached when top is 0: bottom is the visible height, so a fully shown view gives 100 and
        // 120 of 400 px gives 30.
        if (isPartiallyHiddenBottom(height)) {
            val percent = (visibleRect.bottom) * 100 / Math.max(1, height)
            Logger.d(tag, "viewIsPartiallyHiddenBottom percents$percent")
            return percent
        }
        // Any other rect, such as bottom beyond height, scores 0.
        return 0
    }

    fun isPartiallyHiddenTop(): Boolean {
        return visibleRect.top > 0 || visibleRect.bottom < 0
    }

    /**
     * True when 1..height rows show from the top, which includes a fully visible view.
     */
    fun isPartiallyHiddenBottom(height: Int): Boolean {
        return visibleRect.bottom in 1..height
    }

    /**
     * false comes from an animation start and pauses running playback; true comes from a finished
     * animation and calls updatePlayback. Both are ignored in full screen.
     */
    fun onIdle(isRecyclerViewIdle: Boolean) {
        Logger.d(tag, "onCalculatorIdle $isRecyclerViewIdle ==isFullScreen$isFullScreen")
        if (isFullScreen) {
            return
        }
        if (!isRecyclerViewIdle) {
            if (MediaPlayController.getOrCreateInstance().isProviderPlaying()) {
                pausePlayback()
            }
        } else {
            if (!isFullScreen) {
                updatePlayback()
            }
        }
    }

    /**
     * currentHolder is cleared even if it was not an AutoPlayItem, so the next search starts from
     * nothing.
     */
    fun pausePlayback() {
        if (currentHolder is AutoPlayItem) {
            (currentHolder as? AutoPlayItem)?.onPausePlay(currentHolder?.layoutPosition ?: 0)
        }
        setCurrentHolder(null)
        Logger.d(tag, "setCurrent pause null")
    }

    /**
     * false pauses what plays; true re-evaluates which visible item should play.
     */
    fun setActive(active: Boolean) {
        if (active) updatePlayback() else pausePlayback()
    }

    fun setIdleCallback(call: () -> Unit) {
        this.idleCallback = call
    }



    /**
     * A DetailImageHolder resumes as soon as it becomes current; other holders are only stored.
     */
    fun setCurrentHolder(holder: RecyclerView.ViewHolder?) {
        currentHolder = holder
        if (holder is PostViewHolder) {
            holder.data
        }
        if (holder is DetailImageHolder) {
            holder.onResumePlay(holder.layoutPosition)
        }
    }

    /**
     * Does nothing unless isProviderPlaying() is true; if the first block pauses, currentHolder is
     * null and the second block is skipped.
     */
    fun pauseOutOfScreen(first: Int, last: Int) {
        if (MediaPlayController.getOrCreateInstance().isProviderPlaying()) {
            //如果是详情页 视频已经滚动出去了 则暂停
            (currentHolder as? DetailImageHolder)?.run {
                val position = layoutPosition
                // When only one position is visible (first == last), this check never pauses.
                if ((position < first || position > last) && first != last) {
                    Logger.d(tag, "play DetailImageHolder pause")
                    pausePlayback()
                }
            }

            val currentPosition = currentHolder?.layoutPosition
            //当前 view 已不在屏幕内则暂停
            (currentHolder as? AutoPlayItem)?.run {
                var view: View? = null
                if (this is PostViewHolder) {
                    view = this.videoPlayerView()
                } else if (this is DetailImageHolder) {
                    view = this.emptyView
                }

                if (view != null) {
                    // getLocalVisibleRect returns false when no part of the view is on screen, and
                    // that case pauses.
                    if (view.getLocalVisibleRect(visibleRect)) {
                        Logger.d(tag, "stopOutScreen in screen")
                    } else {
                        Logger.d(tag, "play pause")
                        pausePlayback()
                    }
                }
            }
        }
    }
}
