package unnamed

import com.dorririo.matuan.api.entity.Label
import com.google.gson.annotations.SerializedName

/**
 * One label search hit.
 */
class SearchLabel(@SerializedName("label") val label: Label? = null)
