/*
 * Pairs an offset range with a data payload and a mutable consumed flag, initially false.
 */
package unnamed

class DataChunk(
    val startOffset: Int,
    val endOffset: Int,
    val data: Any
) {

    var consumed = false

}
