/*
 * Base fragment that keeps a page-source record for analytics and reacts to visibility and user
 * changes. getPageSource builds the record lazily, seeding it from the host activity's source when
 * that activity is a PageSourceProvider, then sets its page from getPage on every call.
 * onCreateView registers the record with PageTracker and onDestroy unregisters it. A visibility
 * change calls onPageShown only when the current user id differs from lastVisibleUserId. onResume
 * and onPause enable and disable stayTimer.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorririo.matuan.analytic.PageSourceBean

abstract class BasePageFragment : BaseFragment(), PageSourceProvider {

    /**
     * The user id the page was last shown under. It starts at the current id, so the first show
     * under that user does not call onPageShown.
     */
    @JvmField
    var lastVisibleUserId: Long = AccountHolder.getUserId()
    @JvmField
    var pageSource: PageSourceBean? = null

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible && AccountHolder.getUserId() != lastVisibleUserId) {
            onPageShown()
            lastVisibleUserId = AccountHolder.getUserId()
        }
    }

    override fun getPageSource(): PageSourceBean {
        // The first call copies the activity's source, so the record starts with the activity's
        // data; with no such activity, the record is built from getPage alone below.
        if (pageSource == null && activity != null && activity is PageSourceProvider) {
            pageSource = PageSourceBean((activity as PageSourceProvider).getPageSource())
        }
        val page = getPage()
        if (pageSource == null) pageSource = PageSourceBean(page) else pageSource!!.page = page
        return pageSource!!
    }

    override fun getPage(): String {
        // Once the record exists, its page takes precedence over the activity's page.
        if (pageSource != null) return pageSource!!.page.toString()
        return if (activity != null && activity is PageSourceProvider) {
            (activity as PageSourceProvider).getPage()
        } else "other"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        PageTracker.register(this, getPageSource())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        PageTracker.unregister(this)
    }

    /**
     * Called when the page becomes visible after the user id has changed.
     */
    open fun onPageShown() {}
    val stayTimer = ObservableState()

    override fun onPause() {
        super.onPause()
        stayTimer.disable()
    }

    override fun onResume() {
        super.onResume()
        stayTimer.enable()
    }
}
