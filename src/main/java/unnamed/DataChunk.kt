package unnamed

/**
 * Offsets are stored as given. consumed starts false and only callers change it.
 */
class DataChunk(
    private val startOffset: Int,
    private val endOffset: Int,
    private val data: Any
) {

    var consumed = false

    fun getData(): Any {

        return data

    }

    fun getStartOffset(): Int {

        return startOffset

    }

    fun getEndOffset(): Int {

        return endOffset

    }

}
