package unnamed

/**
 * usage is only a constructor parameter and is not kept.
 */
class TaggedData(val code: Int, usage: Int, val data: Any) {

}
