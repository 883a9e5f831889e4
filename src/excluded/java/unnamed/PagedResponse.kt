/*
 * Base class for paged responses whose four nullable fields are filled from the named JSON keys;
 * only the item list is readable from outside.
 */
package unnamed

/**
 * 分页接口公共数据
 */
open class PagedResponse(
  @field:SerializedName("list")
	private var list: List<out PageItem>? = null,
  @field:SerializedName("cnt_per_page")
	private var pageNum: Int? = null,
  @field:SerializedName("max_page")
	private var maxPage: Int? = null,
  @field:SerializedName("total")
	private var total: Int? = null
) {

  fun getList(): List<PageItem>?{
    return list
  }

}
