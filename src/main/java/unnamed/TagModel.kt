/*
 * A tag whose id and name Gson maps from the JSON keys id and name, plus local flags for a more
 * entry and for selection.
 */
package unnamed

import com.google.gson.annotations.SerializedName

open class TagModel {

    /**
     * Builds a more placeholder with id -1, an empty name and select false.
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

    @SerializedName("id") var tagId: Int = -1

    @SerializedName("name") var tagName: String = ""

    var more: Boolean = false

    var select: Boolean = false
}
