package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Each field names its key through @SerializedName. The position key is "postion" exactly as written. Every
 * field has a default.
 */
open class Section(
  @field:SerializedName("section_name")
  val sectionName: String = "",
  @field:SerializedName("part_list")
  val partList: List<PartTags>? = null,
  @field:SerializedName("postion")
  var position: Int = 0)
