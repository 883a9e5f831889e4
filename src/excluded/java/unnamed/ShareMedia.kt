package unnamed

/** Content handed to a share handler; each media type adds its own fields. */
interface ShareMedia {
    fun getSummary(): String?
}
