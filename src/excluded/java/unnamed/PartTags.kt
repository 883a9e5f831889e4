package unnamed

/**
 * The part name defaults to an empty string and the tag list to null.
 */
open class PartTags constructor(
    @pt1("part_name")
    val partName: String = "",
    @pt1("tag_list")
    val tagList: List<TagModel>? = null
)
