/*
 * Gson-mapped pair of part_name and tag_list, which default to an empty string and null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

open class PartTags constructor(
    @SerializedName("part_name")
    val partName: String = "",
    @SerializedName("tag_list")
    val tagList: List<TagModel>? = null
)
