package unnamed

import com.dorririo.matuan.api.entity.Label
import com.google.gson.annotations.SerializedName

/**
 * A group of the label square: its name and labels.
 */
class SquareItem(
    @SerializedName("name") val name: String? = null,
    @SerializedName("list") val labels: ArrayList<Label>? = null
)
