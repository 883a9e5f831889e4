package unnamed

interface IAnalyticPageView {
	fun setRootPageHashName(name: String?)
}
