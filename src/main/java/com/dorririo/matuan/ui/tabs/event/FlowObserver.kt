/*
 * Acts as a LiveData that turns EventBus post events and network changes into DataChunk messages
 * about a list held by the caller. The list is read here, and on updates its Post elements are
 * changed in place. The EventBus registration and the network listener are set up in observe and
 * dropped once removeObserver leaves no observers. Callers can set a label that filters incoming
 * posts and a type that controls how draft placeholders and new posts are handled. Most chunks go
 * through dispatchEvent, but new posts are set with value directly.
 */
package com.dorririo.matuan.ui.tabs.event

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.solvevio.network.receiver.NetworkMonitor
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.MamaDraft
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.publish.draft.database.DraftRepository
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.DataChunk
import unnamed.Logger
import unnamed.PostDeleteEvent
import unnamed.PostEntry
import unnamed.PostEvent

class FlowObserver(private val list: List<*>?) : LiveData<DataChunk>() {
    private val draftRepository = DraftRepository()
    private var type = 0
    private var label: Label? = null

    // Ask for a reload once the network comes back while the list is still empty.
    private val networkListener = object : NetworkMonitor.NetworkChangeListener {
        override fun onNetworkChanged(networkType: Int) {
            // Only a positive network type together with a null or empty list triggers the reload
            // chunk, which has code 8 and position -1.
            if (networkType > 0 && list.isNullOrEmpty()) {
                dispatchEvent(DataChunk(8, -1, Unit))
            }
        }
    }

    /**
     * The EventBus subscription and the network listener last from observe until the last
     * observer is removed.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in DataChunk>) {
        // observe can run once per observer, and EventBus throws if the same subscriber registers
        // twice, so the check prevents that.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.observe(owner, observer)
        NetworkMonitor.addListener(networkListener)
    }

    override fun removeObserver(observer: Observer<in DataChunk>) {
        super.removeObserver(observer)
        // Cleanup waits for the last observer so that the remaining ones keep getting events.
        if (!hasObservers()) {
            EventBus.getDefault().unregister(this)
            NetworkMonitor.listeners.remove(networkListener)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDraftUpdate(event: PostEvent) {
        if (label != null) {
            Logger.d("contains_label", event.post?.labelList?.contains(label))
        }
        // Ignore posts that do not carry the label this flow is filtered by.
        if (label != null && event.post?.labelList?.contains(label)?.not() == true) {
            return
        }
        if (!list.isNullOrEmpty()) {
            // The draft lookup is asynchronous, so all chunks below are produced inside its
            // callback.
            draftRepository.getUnfinishedDrafts {
                val count = it?.size ?: 0
                val obj = list[0]!!
                // Keep the draft placeholder at the head of the list in sync with the stored drafts.
                if (type != 1) {
                    if (count > 0) {
                        if (obj is MamaDraft) {
                            dispatchEvent(DataChunk(4, 0, obj))
                        } else {
                            val mamaDraft = MamaDraft()
                            val chunk = DataChunk(1, 0, mamaDraft)
                            chunk.consumed = true
                            dispatchEvent(chunk)
                        }
                    } else {
                        if (obj is MamaDraft) {
                            val chunk = DataChunk(2, 0, obj)
                            chunk.consumed = true
                            dispatchEvent(chunk)
                        }
                    }
                }
                event.post?.let { post ->
                    Logger.d("contains_label", "$type" + "mType" + (type != 2))
                    // With type 2 only the placeholder sync above happens, and the post itself is
                    // not added.
                    if (type == 2) {
                        return@getUnfinishedDrafts
                    }
                    // The post goes just below a draft placeholder, so with a MamaDraft at index 0
                    // it is added at 1, otherwise at 0. This reads the list before any placeholder
                    // chunk posted above has been applied.
                    val offset = if (list[0]!! is MamaDraft) 1 else 0
                    val chunk = DataChunk(1, offset, post)
                    Logger.d("contains_label", "FlowEvent.Operator.ADD" + chunk.data)
                    chunk.consumed = true
                    value = chunk
                }
            }
        } else {
            Logger.d("contains_label", "$type" + "mType" + (type == 1))
            // With an empty or null list, only type 1 adds the new post, placing it at index 0.
            if (type != 1) {
                return
            }
            event.post?.let { post ->
                val chunk = DataChunk(1, 0, post)
                Logger.d("contains_label", "FlowEvent.Operator.ADD" + chunk.data)
                chunk.consumed = true
                value = chunk
            }
        }
    }

    /**
     * MAIN mode keeps list access on the main thread; results go through postValue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostDeleteEvent(event: PostDeleteEvent) {
        if (list.isNullOrEmpty()) {
            return
        }
        // Every Post whose id matches yields its own code 2 chunk with position -1.
        list.forEach {
            if (it is Post) {
                if (it.id == event.postId) {
                    dispatchEvent(DataChunk(2, -1, it))
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostUpdateEvent(event: PostEntry) {
        if (list.isNullOrEmpty()) {
            return
        }
        list.forEach {
            if (it is Post) {
                if (it.id == event.postId) {
                    // The counters are copied into the shared list element, so the list already
                    // shows the new values when observers receive code 4.
                    it.liked = event.post.liked
                    it.likes = event.post.likes
                    it.reviews = event.post.reviews
                    it.favors = event.post.favors
                    it.favored = event.post.favored
                    it.warmReviews = event.post.warmReviews
                    it.outReviews = event.post.outReviews
                    // A null summary in the update leaves the existing summary in place.
                    if (event.post.summary != null) {
                        it.summary = event.post.summary
                    }
                    dispatchEvent(DataChunk(4, -1, it))
                    // Stops at the first matching post, unlike the delete handler.
                    return
                }
            }
        }
    }

    /**
     * postValue hands the chunk to the main thread. Chunks posted before that thread runs replace
     * one another, so only the latest one reaches observers.
     */
    fun dispatchEvent(event: DataChunk) {
        postValue(event)
    }

    fun setLabel(label: Label) {
        this.label = label
    }

    fun setType(type: Int) {
        this.type = type
    }
}
