package com.dorririo.matuan.analytic

/**
 * Where a screen was opened from: its own page name, the page it came from, the root page that
 * hosts it, and what the opening page told about itself.
 */
class PageSourceBean(var page: String?) {

	private var fromPage: String? = null

	val from: String?
		get() = fromPage

	var rootHashName: String? = null

	val pageInfo: MutableMap<String, Any?> = HashMap()

	constructor(other: PageSourceBean) : this(other.page) {
		fromPage = other.fromPage
		rootHashName = other.rootHashName
		pageInfo.putAll(other.pageInfo)
	}

	fun setFrom(from: String?) {
		fromPage = from
	}

	fun putFromInfo(info: Map<String, Any?>) {
		pageInfo.putAll(info)
	}
}
