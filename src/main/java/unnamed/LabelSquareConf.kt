package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The label square (`/label/square_conf`): its groups, one tab each.
 */
class LabelSquareConf(@SerializedName("list") val items: List<SquareItem>? = null)
