package unnamed

import com.dorririo.matuan.analytic.PageSourceBean

/**
 * A screen that reports its page name and where it was opened from. Activities give
 * getPageName and fragments getPage; each falls back on the other.
 */
interface PageSourceProvider {
    fun getPageSource(): PageSourceBean

    fun getPageName(): String = getPage()

    fun getPage(): String = getPageName()
}
