package unnamed

import com.dorririo.matuan.analytic.PageSourceBean

interface IAnalyticRootPage {
	fun getPageSource(): PageSourceBean?
}
