package unnamed

/**
 * A list row that can be told the hash name of the root page showing it (AnalyticUtils.bindRootPage);
 * rows that report nothing with it keep the default, which ignores it.
 */
interface RootPageHolder : IAnalyticPageView {
    override fun setRootPageHashName(name: String?) {}
}
