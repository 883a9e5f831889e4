package unnamed

/**
 * 分页数据
 */
open class PageInfo(
    @pt1("more") val more: Int? = null,
    @pt1("cursor") val cursor: Int? = null,
    @pt1("list") val list: List<fb2>? = null,
    @pt1("cnt_per_page") private val pageNum: Int? = null,
    @pt1("max_page") private val maxPage: Int? = null,
    @pt1("total") private val total: Int? = null
)
