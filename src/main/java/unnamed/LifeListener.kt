package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.dorririo.matuan.ui.post.expose.AdapterLifeHolder

/**
 * A listener registered on an AdapterLifeHolder: it hears the host fragment's ObservableState
 * (onEnabled/onDisabled), the host lifecycle's events, the activity's back-press interception and
 * its own release. Every callback does nothing unless overridden.
 */
interface LifeListener : ObservableState.Observer {
    override fun onEnabled() {}

    override fun onDisabled() {}

    fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {}

    fun onInterceptChanged(isVisible: Boolean) {}

    fun onRelease(lifeHolder: AdapterLifeHolder, owner: LifecycleOwner) {}
}
