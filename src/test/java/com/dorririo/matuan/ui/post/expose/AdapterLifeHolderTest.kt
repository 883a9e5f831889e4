package com.dorririo.matuan.ui.post.expose

import com.dorririo.matuan.AppTestRunner
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import unnamed.LifeListener
import unnamed.ObservableState

@RunWith(AppTestRunner::class)
class AdapterLifeHolderTest {

    private class Recorder : LifeListener {
        val calls = mutableListOf<String>()
        override fun onEnabled() { calls += "enabled" }
        override fun onDisabled() { calls += "disabled" }
        override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) { calls += event.name }
        override fun onRelease(lifeHolder: AdapterLifeHolder, owner: LifecycleOwner) { calls += "release" }
    }

    @Test
    fun listenerFollowsPageVisibilityAndLifecycleUntilReleasedOnDestroy() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        val activity = controller.get()
        val pageState = ObservableState()
        val holder = AdapterLifeHolder(activity, activity, pageState)
        val listener = Recorder()

        holder.registerListener(listener)
        holder.registerListener(listener)
        pageState.enable()
        controller.start().resume()
        controller.pause().stop().destroy()
        pageState.disable()

        assertEquals(listOf("disabled", "enabled", "ON_START", "ON_RESUME",
            "ON_PAUSE", "ON_STOP", "ON_DESTROY", "release"), listener.calls)
        assertEquals(Lifecycle.State.DESTROYED, holder.getState())
    }

    @Test
    fun destroyedOwnerIgnoresRegistrations() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.pause().stop().destroy()
        val holder = AdapterLifeHolder(controller.get(), null)
        val listener = Recorder()

        holder.registerListener(listener)

        assertTrue(holder.isLifecycleDestroyed())
        assertEquals(emptyList<String>(), listener.calls)
    }
}
