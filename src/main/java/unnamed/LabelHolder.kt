/*
 * Gson-mapped holder whose label is read from the JSON key "source" and is null by default.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import com.dorririo.matuan.api.entity.Label

open class LabelHolder constructor(
    @SerializedName("source")
    val label: Label? = null
)
