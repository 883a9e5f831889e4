package unnamed

import com.dorririo.matuan.analytic.PageSourceBean

/**
 * The page sources of the screens that are open, by a key that an intent can carry.
 */
class PageSourceCache private constructor() {

	private val sources = HashMap<String, PageSourceBean>()

	@Synchronized
	fun put(owner: Any, bean: PageSourceBean): String {
		val key = keyOf(owner)
		sources[key] = bean
		return key
	}

	@Synchronized
	fun get(key: String?): PageSourceBean? = if (key == null) null else sources[key]

	@Synchronized
	fun remove(owner: Any) {
		sources.remove(keyOf(owner))
	}

	companion object {
		const val PAGE_ACCORDING_SOURCE = "page_according_source"

		val instance = PageSourceCache()

		fun keyOf(owner: Any): String = owner.javaClass.name + "@" + System.identityHashCode(owner)
	}
}
