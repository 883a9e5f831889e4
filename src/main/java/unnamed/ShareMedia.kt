package unnamed

/** Content handed to a share handler; each media type adds its own fields. Only MutableInfo has a summary. */
interface ShareMedia {
    fun getSummary(): String? = null
}
