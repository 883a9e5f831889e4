package unnamed

import android.content.Context
import com.dorririo.matuan.Mama
import com.dorririo.matuan.analytic.PageSourceBean

/**
 * The page sources of the fragments on screen, and of whatever page a context or fragment shows.
 */
object PageTracker {

	private val pages = HashMap<String, PageSourceBean>()

	@Synchronized
	fun register(owner: Any, bean: PageSourceBean) {
		pages[PageSourceCache.keyOf(owner)] = bean
	}

	@Synchronized
	fun unregister(owner: Any) {
		pages.remove(PageSourceCache.keyOf(owner))
	}

	/**
	 * The page source of a registered fragment, of a screen that provides one, or of the activity
	 * behind a context; "other" when none is known.
	 */
	@Synchronized
	fun getPageInfo(owner: Any?): PageSourceBean {
		owner?.let { pages[PageSourceCache.keyOf(it)] }?.let { return it }
		val provider = if (owner is Context) Mama.getActivityFromContext(owner) else owner
		return if (provider is PageSourceProvider) provider.getPageSource() else PageSourceBean("other")
	}
}
