package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.solvevio.network.receiver.NetworkMonitor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NetworkStateLiveData : LiveData<DataChunk>() {

    private var networkState = 0

    private val networkListener = NetworkMonitor.NetworkChangeListener { networkType ->
        // Started without a connection and one is available now.
        if (networkState == 0 && networkType > 0) {
            val chunk = DataChunk(8, -1, Unit)
            updateState(chunk)
        }
    }

    /**
     * networkState is sampled once here, so the listener compares against the state at
     * subscription time. The EventBus subscription and the listener last until the last observer
     * is removed.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in DataChunk>) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.observe(owner, observer)
        networkState = NetworkMonitor.getCurrentNetworkType()
        NetworkMonitor.addListener(networkListener)
    }

    override fun removeObserver(observer: Observer<in DataChunk>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            EventBus.getDefault().unregister(this)
            NetworkMonitor.listeners.remove(networkListener)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDraftUpdate(event: PostEvent) {
        event.post?.let {
            val chunk = DataChunk(8, -1, it)
            // Draft chunks are marked consumed before publishing, unlike the network chunk.
            chunk.consumed = true
            updateState(chunk)
        }
    }

    private fun updateState(event: DataChunk) {
        // The value setter must run on the main thread; EventBus delivers drafts there through
        // ThreadMode.MAIN.
        value = event
    }
}
