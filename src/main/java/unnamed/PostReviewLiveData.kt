/*
 * LiveData fed by EventBus. It subscribes when an observer attaches and unsubscribes whenever any
 * observer is removed. Each ReviewEntry event arrives on a background thread and is forwarded as
 * the new value.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PostReviewLiveData : LiveData<ReviewEntry>() {
    override fun observe(
        owner: LifecycleOwner,
        observer: Observer<in ReviewEntry>
    ) {
        // The check stops a second observer from registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.observe(owner, observer)
    }

    override fun removeObserver(observer: Observer<in ReviewEntry>) {
        EventBus.getDefault().unregister(this)
        super.removeObserver(observer)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun postReviewEvent(event: ReviewEntry) {
        // postValue is used because delivery runs off the main thread, where setting the value
        // directly is not allowed.
        this.postValue(event)
    }
}
