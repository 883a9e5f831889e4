/*
 * Turns EventBus events into LiveData updates for a session list. It registers itself when
 * observed. It forwards true FlagHolder events and type 2 SessionChangedEvents through postValue.
 * On a ChatMessageEvent it updates the adapter's MsgSession rows on the main thread, moving or
 * inserting the session near the top.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageLiveData(private val adapter: FlowAdapter?) : LiveData<SessionChangedEvent?>() {
    /**
     * Registers with EventBus.getDefault() when an observer is added, so events arrive only while observed.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in SessionChangedEvent?>) {
        // EventBus throws if the same subscriber registers twice, so a second observe has to check
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.observe(owner, observer)
    }

    override fun removeObserver(observer: Observer<in SessionChangedEvent?>) {
        // Unregisters on every removal, however many observers remain; a later observe registers
        // again.
        EventBus.getDefault().unregister(this)
        super.removeObserver(observer)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: FlagHolder) {
        if (event.value) {
            // postValue rather than setValue, since this handler runs on a background thread.
            postValue(SessionChangedEvent(16, -1, event))
        }
    }

    /**
     * 收到新消息更新会话列表
     */
    fun handleSession(msgSession: MsgSession) {
        val list = ArrayList<MsgSession>()
        // Starts true so that a session whose id is not yet listed is inserted.
        var mustAdd = true
        var isNotExist = true
        var existingIndex = -1
        var hasSystem = false
        if ((adapter?.items?.size ?: 0) > 0) {
            for (i in 0 until adapter?.items?.size!!) {
                when (val obj = adapter?.items!!.get(i)) {
                    is MsgSession -> {
                        if (msgSession.sessionId == obj.sessionId) {
                            obj.session = msgSession.session
                            obj.msgId = msgSession.targetId
                            // Same time: the row is updated in place and posted without being
                            // added again; otherwise its index is kept for removal and
                            // reinsertion.
                            if (obj.time == msgSession.time) {
                                postValue(SessionChangedEvent(16, -1, obj))
                                mustAdd = false
                            } else {
                                existingIndex = i
                                mustAdd = true
                                isNotExist = false
                            }
                        }
                    }
                    is SystemMessage -> {
                        hasSystem = true
                    }
                }
            }
        }
        //没有就插入列表，已存在则删除后置顶
        if (!isNotExist) {
            // Removing before inserting keeps the index from the loop valid.
            adapter?.removeAt(existingIndex)
        }
        if (mustAdd) {
            list.add(msgSession)
        }
        if (list.isNotEmpty()) {
            if (adapter?.isEmpty() == true) {
                adapter?.setItems(list)
            } else {
                // When a SystemMessage was seen, the session goes in at index 1, below the first
                // row; otherwise at index 0.
                adapter?.insertItems(if (hasSystem) 1 else 0, list)
            }
            postValue(SessionChangedEvent(16, -1, msgSession))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageChat: ChatMessageEvent) {
        handleSession(messageChat.getMsgSession())
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: SessionChangedEvent) {
        if (event.type == 2) {
            postValue(event)
        }
    }
}
