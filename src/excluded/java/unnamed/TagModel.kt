package unnamed

open class TagModel {

    /**
     * Builds a tag with id -1, empty name and unselected; only the more flag varies.
     */
    constructor(isMore: Boolean) : this(-1, "", isMore, false)

    constructor(
        tagId: Int = -1,
        tagName: String = "",
        isMore: Boolean = false,
        isSelect: Boolean = false) {
        more = isMore
        this.tagId = tagId
        this.tagName = tagName
        select = isSelect
    }

    @pt1("id") var tagId: Int = -1

    @pt1("name") var tagName: String = ""

    var more: Boolean = false

    var select: Boolean = false
}
