package unnamed

import com.dorririo.matuan.analytic.PageSourceBean

class PageSourceHelper {
	companion object {
		/**
		 * The key under which the opening page's source is cached for the screen it opens: a
		 * screen that provides a page source gives its own, any other value becomes a page name.
		 */
		fun createPageSource(pageName: Any): String {
			if (pageName is PageSourceProvider) {
				return PageSourceCache.instance.put(pageName, pageName.getPageSource())
			}
			val bean = PageSourceBean(pageName.toString())
			return PageSourceCache.instance.put(bean, bean)
		}
	}
}
