package unnamed

/**
 * Each field names its key through pt1. The position key is "postion" exactly as written. Every
 * field has a default.
 */
open class Section(
  @field:pt1("section_name")
  val sectionName: String = "",
  @field:pt1("part_list")
  val partList: List<PartTags>? = null,
  @field:pt1("postion")
  var position: Int = 0)
