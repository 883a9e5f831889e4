package unnamed

import com.google.gson.annotations.SerializedName

/**
 * A food notice row of the search results: its status (1 to 3) and text.
 */
class FoodNotice(
    @SerializedName("status") val status: Int = 0,
    @SerializedName("notice") val notice: String? = null
)
