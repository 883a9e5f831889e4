package unnamed

import com.google.gson.annotations.SerializedName

/**
 * JSON keys map through SerializedName; "target" fills url. All-default parameters give a no-arg
 * constructor.
 */
open class FoodItem(
    @SerializedName("id")
    private val id: Int = 0,
    @SerializedName("name")
    val foodName: String = "",
    @SerializedName("img")
    val img: String = "",
    @SerializedName("target")
    val url: String = "",
    @SerializedName("notice_list")
    val noticeList: List<FoodNotice>? = null
)
