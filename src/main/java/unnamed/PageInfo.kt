package unnamed

import com.google.gson.annotations.SerializedName

/**
 * 分页数据
 */
open class PageInfo(
    @SerializedName("more") val more: Int? = null,
    @SerializedName("cursor") val cursor: Int? = null,
    @SerializedName("list") val list: List<SearchMemberItem>? = null,
    @SerializedName("cnt_per_page") private val pageNum: Int? = null,
    @SerializedName("max_page") private val maxPage: Int? = null,
    @SerializedName("total") private val total: Int? = null
)
