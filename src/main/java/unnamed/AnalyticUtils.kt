/*
 * Analytics helpers: one copies a root page's hash name onto a sub-page view, the other adds
 * page-source extras to an Intent.
 */
package unnamed

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.dorririo.matuan.analytic.PageSourceBean

object AnalyticUtils {
	fun bindRootPage(
		rootPage: IAnalyticRootPage,
		subPageView: Any
	) {
		// An argument that is not an IAnalyticPageView is logged and ignored rather than raising
		// an error.
		if (subPageView !is IAnalyticPageView) {
			Log.e("AnalyticUtils", "! subPageView instanceof IAnalyticPageView")
			return
		}
		val pageSource: PageSourceBean? = rootPage.getPageSource()
		if (pageSource != null && !TextUtils.isEmpty(pageSource.rootHashName)) {
			subPageView.setRootPageHashName(pageSource.rootHashName)
		}
	}

	fun addPageSource(intent: Intent, pageName: Any?, pageType: String?) {
		pageName?.let {
			intent.putExtra("page_source", PageSourceHelper.Companion.createPageSource(pageName))
		}
		// TextUtils.isEmpty counts both null and "" as empty, so either one leaves the extra out.
		if (!TextUtils.isEmpty(pageType)) {
			intent.putExtra("page_source_type", pageType)
		}
	}
}
